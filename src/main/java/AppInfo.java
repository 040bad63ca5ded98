/**
 *  定义应用版本
 */
public class AppInfo 
{
    public static String gameTitle = "Engine Of 横版过关" ;
	public static int majorVersion = 1 ;
	public static int minorVersion = 0 ;
	public static int patchVersion = 0 ; 
	
	/**
	 * Prints the title, then the version as major.minor.patch; with the values above this is
	 * v1.0.0.
	 */
	public static final void printBanner() 
	{
		System.out.println("<<< " + gameTitle + " >>>");
 		System.out.println("\tCurrent Version: v" + majorVersion + "." + minorVersion + "." + patchVersion );
	}
}
