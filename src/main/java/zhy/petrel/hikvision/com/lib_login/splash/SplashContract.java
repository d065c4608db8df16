/*
 * Splash screen contract: the presenter's autoLogin reports through loginResult.
 */
package zhy.petrel.hikvision.com.lib_login.splash;

public interface SplashContract {

    interface View {

        void loginResult(String description, boolean result);

    }

    interface Presenter {

        void autoLogin();

    }

}
