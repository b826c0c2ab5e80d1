package jp.co.pridato.iwebsmartbrowser;

public final class BuildConfig
{
	public static final String	APPLICATION_ID	= "jp.co.pridato.iwebsmartbrowser";
	public static final String	BUILD_TYPE		= "release";
	public static final boolean	DEBUG			= false;
	public static final int VERSION_CODE		= 43;
	public static final String	VERSION_NAME		= "1.5.6";
}
