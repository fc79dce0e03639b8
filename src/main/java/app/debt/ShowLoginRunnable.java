/*
 * Posted from ChatBoxFragment.onAuthorizationState for any TDLib state other than ready; it hides
 * the logout button and shows the login button.
 */
package app.debt;

import android.view.View;

class ShowLoginRunnable implements Runnable
{
    final ChatBoxFragment fragment;
    ShowLoginRunnable(ChatBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.logoutButton.setVisibility(View.GONE);
        fragment.loginButton.setVisibility(View.VISIBLE);
    }
}
