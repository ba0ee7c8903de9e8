package obsatra;

/**
 * The app behind the ad screens: started after the ad at start, ended after the ad on exit.
 */
public interface MainAppLauncher {

	void startMainApp();

	void ExisMainApp();
}
