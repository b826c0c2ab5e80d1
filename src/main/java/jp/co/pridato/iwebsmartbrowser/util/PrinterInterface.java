/*
 * Drives a Printer object from a page's JSON requests using reflection. The first
 * callPrinterMethod call, whatever method it names, constructs the Printer from the first two
 * parameters and runs the page's printer-initialized handlers. Later calls find a public Printer
 * method by name and invoke it on a background AsyncTask, with arguments converted from the JSON
 * array by getPrinterValueFromParams. resetPrinter clears the instance so the next call constructs
 * a new one.
 */
package jp.co.pridato.iwebsmartbrowser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.printer.Printer;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PrinterInterface {

    private static final String PARAM_TYPE_NAME = "name";
    private static final String PARAM_TYPE_VALUE = "value";

    /**
     * Null until the first callPrinterMethod call and again after resetPrinter; whether it is set
     * decides between constructing and invoking.
     */
    private Printer printer;

    public Printer getPrinter(){
        return printer;
    }

    /**
     * Discovery stop and disconnect sit in separate try blocks, so a failure in one is logged and
     * the other still runs. The field is cleared either way.
     */
    public void resetPrinter(){
        if(printer != null) {
            try {
                Discovery.stop();
            } catch (Epos2Exception e) {
                e.printStackTrace();
            }
            try {
                printer.disconnect();
            } catch (Epos2Exception e) {
                e.printStackTrace();
            }
            printer = null;
        }
    }

    public void callPrinterMethod(final WebView view, String methodName, final JSONArray params) throws Exception {
        Printer printer = this.printer;
        if(printer == null){
            Constructor<Printer> printerConstructor = Printer.class.getConstructor(int.class, int.class, Context.class);
            // Uses the Printer(int, int, Context) constructor, so [{"value":1},{"value":0}] gives
            // Printer(1, 0, context). A null converted value makes newInstance throw to the
            // caller.
            this.printer = printerConstructor.newInstance(getPrinterValueFromParams(params.getJSONObject(0), int.class), getPrinterValueFromParams(params.getJSONObject(1), int.class), view.getContext());
            ScriptInterface.executeJavaScript(view, ScriptInterface.getOnPrinterInitializedJavaScript());
        }else{
            Method method = null;
            Class<?> clazz = printer.getClass();
            // Takes the first public method, inherited ones included, whose name matches. With
            // overloads the winner depends on getMethods order, which Java leaves unspecified. An
            // unknown name returns without doing anything.
            for(Method m : clazz.getMethods()){
                if(StringUtils.equals(m.getName(), methodName)){
                    method = m;
                    break;
                }
            }
            if(method == null) return;
            // The invocation runs on a worker thread, so callPrinterMethod returns before the
            // printer call finishes, and errors there are only logged.
            new AsyncTask<Method, Void, Void>() {
                @Override
                protected Void doInBackground(Method... args) {
                    try {
                        List<Object> paramList = new ArrayList<>();
                        int i = 0;
                        // Parameters are filled by position: the i-th JSON object supplies the
                        // i-th declared parameter, converted to that parameter's type.
                        for (Class<?> paramClazz : args[0].getParameterTypes()) {
                            if (paramClazz.equals(int.class)) {
                                paramList.add(getPrinterValueFromParams(params.getJSONObject(i), int.class));
                            } else if (paramClazz.equals(long.class)) {
                                paramList.add(getPrinterValueFromParams(params.getJSONObject(i), long.class));
                            } else if (paramClazz.equals(float.class)) {
                                paramList.add(getPrinterValueFromParams(params.getJSONObject(i), float.class));
                            } else if (paramClazz.equals(double.class)) {
                                paramList.add(getPrinterValueFromParams(params.getJSONObject(i), double.class));
                            } else if (paramClazz.equals(String.class)) {
                                paramList.add(getPrinterValueFromParams(params.getJSONObject(i), String.class));
                            } else if (paramClazz.equals(Bitmap.class)) {
                                try (InputStream stream = new URL(getPrinterValueFromParams(params.getJSONObject(i), String.class).toString()).openStream()) {
                                    paramList.add(BitmapFactory.decodeStream(stream));
                                }
                            }
                            i++;
                        }
                        args[0].invoke(PrinterInterface.this.printer, paramList.toArray(new Object[paramList.size()]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute(method);
        }
    }

    /**
     * Returns the "value" literal converted to type; for example, {"value":1.5} as float gives
     * 1.5f through getDouble. Without a usable "value", it returns the public Printer field named
     * under "name". Any failure is logged and yields null, as does an object with neither key.
     */
    private Object getPrinterValueFromParams(JSONObject param, Class<?> type) {
        try{
            if(param.has(PARAM_TYPE_VALUE)){
                if(type.equals(int.class)){
                    return param.getInt(PARAM_TYPE_VALUE);
                }else if(type.equals(long.class)){
                    return param.getLong(PARAM_TYPE_VALUE);
                }else if(type.equals(float.class)){
                    return (float) param.getDouble(PARAM_TYPE_VALUE);
                }else if(type.equals(double.class)){
                    return param.getDouble(PARAM_TYPE_VALUE);
                }else if(type.equals(String.class)){
                    return param.getString(PARAM_TYPE_VALUE);
                }else if(type.equals(Bitmap.class)){
                    try (InputStream stream = new URL(param.getString(PARAM_TYPE_VALUE)).openStream()) {
                        return BitmapFactory.decodeStream(stream);
                    }
                }
            }
            if(param.has(PARAM_TYPE_NAME)){
                String targetFieldName = param.getString(PARAM_TYPE_NAME);
                for(Field field : Printer.class.getFields()){
                    if(StringUtils.equals(targetFieldName, field.getName())){
                        // Receives the current printer, which is null while constructor arguments
                        // are resolved, so at that point only static fields resolve; an instance
                        // field then throws and yields null.
                        return field.get(this.printer);
                    }
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

        return null;

    }

}
