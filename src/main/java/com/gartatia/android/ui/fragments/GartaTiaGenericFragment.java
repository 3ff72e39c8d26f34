package com.gartatia.android.ui.fragments;

import android.view.View;
import android.widget.TextView;

import com.gartatia.android.R;
import com.gartatia.android.ui.fragments.dialogs.NoConnectionDialogFragment;

public class GartaTiaGenericFragment extends GenericFragment{

    private TextView mNoConnection;

    private void setConnectionViewVisibility() {
        if(mNoConnection != null){
            mNoConnection.setVisibility(getConnectivityState() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the no-connection banner with the current state each time the fragment resumes.
        setConnectionViewVisibility();
    }

    /**
     * Subclasses must call this from their own bindView. Until then mNoConnection is null and the
     * connectivity handlers do nothing.
     */
    protected void bindView(final View v){
        mNoConnection = (TextView) v.findViewById(R.id.no_internet);
    }

    @Override
    public void onConnectivityRestored() {
        if(mNoConnection != null){
            mNoConnection.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectivityLost() {
        if(mNoConnection != null){
            mNoConnection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retourne si la connexion est disponible
     * Si elle n'est pas disponible, affiche une boite de dialogue
     *
     * @param requestCode Tag
     * @return Etat de connexion
     */
    public boolean getConnectivityStateOrLaunchDialog(int requestCode) {

        // Vérifie que l'activité est attaché avant de lancer la dialogue
        if (!super.getConnectivityState() && getActivity() != null && !isDetached()) {
            // Lanche la boite de dialog
            NoConnectionDialogFragment.showDialog(getActivity(), requestCode);
        }

        // Calls GenericFragment's version directly, so any subclass override is bypassed. The
        // state is returned whether or not the dialog was shown.
        return super.getConnectivityState();
    }
}
