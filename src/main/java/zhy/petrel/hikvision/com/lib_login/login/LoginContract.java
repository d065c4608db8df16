/*
 * Pairs the login screen's view and presenter. The presenter runs login and captcha requests, and
 * the view shows their outcome, loading state, toasts and the password dialog.
 */
package zhy.petrel.hikvision.com.lib_login.login;

public interface LoginContract {

    interface View {

        void showToast(String description);

        void setLoadingIndicator(boolean active);

        boolean isActive();

        void showCaptcha(String bitmap);

        void onLoginSuccess();

        void showDialog(int des);

        void setData(String phone);
    }

    interface Presenter {

        void start();

        void login(String phoneNum, String loginPassword, String captcha);

        void getCaptcha();
    }
}
