/*
 * Posted from ChatBoxFragment.onAuthorizationState when TDLib reports AuthorizationStateReady; it
 * shows the logout button and hides the login button.
 */
package app.debt;

import android.view.View;

class ShowLogoutRunnable implements Runnable
{
    final ChatBoxFragment fragment;
    ShowLogoutRunnable(ChatBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.logoutButton.setVisibility(View.VISIBLE);
        fragment.loginButton.setVisibility(View.GONE);
    }
}
