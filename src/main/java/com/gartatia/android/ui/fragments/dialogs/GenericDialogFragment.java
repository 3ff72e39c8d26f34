/*
 * Base dialog that fixes the dialog style at creation, keeps the soft keyboard from resizing or
 * shifting the host window, and applies mAllowCancelOnBack as the cancelable flag. Between onStart
 * and onStop it is registered both as a listener on the application's shared network receiver and
 * on the business bus, so subclasses get bus events and network callbacks only while started.
 */
package com.gartatia.android.ui.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.models.User;
import com.gartatia.android.receivers.NetworkChangeReceiver;
import com.gartatia.android.services.BusinessBus;

public abstract class GenericDialogFragment extends DialogFragment implements NetworkChangeReceiver.OnNetworkChangeListener {

  protected static final boolean DEBUG_MODE = false;
  protected static final String TAG = GenericDialogFragment.class.getSimpleName();

  /**
   * Read once in onCreate, so a subclass must set it before super.onCreate runs for it to take
   * effect.
   */
  protected boolean mAllowCancelOnBack = true;
  
  private NetworkChangeReceiver mNetworkChangeReceiver;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Calls the parent's setStyle directly because the override below does nothing, which keeps
    // later calls from changing the style.
    super.setStyle(STYLE_NORMAL, android.R.style.Theme_Dialog);
    
    //Le clavier ne redimensionne ni ne décale la fenêtre.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    
    // onStart, onStop and getConnectivityState all use this receiver, so they need onCreate to
    // have run first.
    mNetworkChangeReceiver = ((GartaTiaJournalApplication)getActivity().getApplication()).getNetworkChangeReceiver();
    setCancelable(mAllowCancelOnBack);

  }

  @Override
  @Deprecated
  public void setStyle(int style, int theme) {}

  @Override
  public void onStart() {
    super.onStart();
    mNetworkChangeReceiver.registerOnNetworkChangeListener(this);
    //Mise a l'ecoute des messages métier
    BusinessBus.getInstance().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    mNetworkChangeReceiver.unregisterOnNetworkChangeListener(this);
    //Fin d'écoute des messages métier
    BusinessBus.getInstance().unregister(this);
  }
  
  /**
   * Indique si une connexion réseau est disponible.
   */
  public boolean getConnectivityState(){
    return mNetworkChangeReceiver.getConnectivityState();
  }
  
  /**
   * Return the active {@link User}.
   * Shortcut for {@link GartaTiaJournalApplication#getUser_2()}
   */
  public User getUser() {
    return GartaTiaJournalApplication.getUser_2();
  }
}
