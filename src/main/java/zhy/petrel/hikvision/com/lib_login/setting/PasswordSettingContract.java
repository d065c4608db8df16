/*
 * Pairs the password screen's View callbacks (loading, level, success, error) with the Presenter's
 * three requests; isActive lets the presenter skip updates to a closed screen.
 */
package zhy.petrel.hikvision.com.lib_login.setting;

public interface PasswordSettingContract {

    interface View {

        void setLoadingIndicator(boolean active);

        boolean isActive();

        void showPlatformPasswordLevel(int level);

        void registerSuccess();

        void resetPasswordSuccess();

        void showError(String s);
    }

    interface Presenter {

        void getPasswordLevel();

        void registerAndLogin(String phoneNum, String password);

        void resetPassword(String phoneNum, String password);

    }

}
