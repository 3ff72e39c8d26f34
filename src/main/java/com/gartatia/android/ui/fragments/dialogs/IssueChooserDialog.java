/*
 * Dialog offering to open either an issue or its supplement, each given by an id passed through
 * the fragment arguments together with the issue date. showDialog reuses a dialog already tagged
 * in the FragmentManager or builds one with newInstance, then shows it only when the activity is
 * not finishing and the fragment is not already added. onCreateDialog reads the arguments,
 * inflates the layout, finds the views and styles them in createView, where each open button posts
 * an IssueOpenClickEvent on the business bus with its own id. Thumbnails are loaded with Picasso
 * and scaled to a fixed width, and network changes are ignored.
 */
package com.gartatia.android.ui.fragments.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.models.views.events.IssueOpenClickEvent;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.utils.MathUtilsGartaTia;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Boite de dialogue pop-up permettant le choix entre le numéro et son supplément.
 */
public class IssueChooserDialog extends GenericDialogFragment{
  
  public static final String TAG = IssueChooserDialog.class.getSimpleName();
  
  private static final String ID_ISSUE = "idissue"; // Identifiant de la publication 
  private static final String ID_ADDIN = "idaddin";
  private static final String ISSUE_DATE = "issuedate";

  protected ImageView mIssueImageIV;
  protected ImageView mAddinImageIV;
  
  private TextView tvIssueOpen;
  private TextView tvAddinOpen;
  private TextView tvIssueDate;
  private TextView tvAddinLabel;
  
  /**
   * Filled from the arguments in onCreateDialog and read later by the click listeners, so a click
   * posts the id held when the dialog was built.
   */
  private String mIdIssue;
  private String mIdAddin;
  private String mIssueDate;
  
  public static IssueChooserDialog newInstance(String idIssue, String issueDate, String idAddin) {
    IssueChooserDialog dialog = new IssueChooserDialog();
    Bundle args = new Bundle();
    args.putString(ID_ISSUE, idIssue);
    args.putString(ID_ADDIN, idAddin);
    args.putString(ISSUE_DATE, issueDate);
    dialog.setArguments(args);
    return dialog;
  }
  
  public static IssueChooserDialog showDialog(FragmentActivity source, String idIssue, String issueDate, String idAddin) {
    //Vérifie si l'activité n'est pas à null
    if(source == null)
      return null;
    
    //Réutilise le dialogue déjà présent dans le FragmentManager s'il existe
    FragmentManager fm = source.getSupportFragmentManager();
    // With a fixed tag the lookup finds any dialog of this kind already in the manager; if it is
    // still added, the guard below returns null without showing a second copy.
    String customTag = TAG;
    IssueChooserDialog dialogFragment = (IssueChooserDialog) fm.findFragmentByTag(customTag);
    
    // When an existing dialog is reused, the ids and date passed to this call are ignored, because
    // it keeps its own arguments.
    if(dialogFragment == null) dialogFragment = newInstance(idIssue, issueDate, idAddin);
    
    if(!source.isFinishing() && !dialogFragment.isAdded() && !dialogFragment.isDetached()){
      dialogFragment.show(fm, customTag);
      return dialogFragment;
    }
    return null;
  }
  
  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState){
    Bundle args = getArguments();
    
    if(getActivity() != null && args != null){
      // Missing keys give null; createView then skips the matching thumbnail and shows an empty
      // date.
      mIdIssue = args.getString(ID_ISSUE, null);
      mIdAddin = args.getString(ID_ADDIN, null);
      mIssueDate = args.getString(ISSUE_DATE, null);
      
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_issue_chooser, null, false);
  
      findView(root);
      
      createView();
      
      builder.setView(root);
      return builder.create();
      
    }
    return null;
  }

  private void findView(View v) {
    tvIssueOpen = (TextView) v.findViewById(R.id.btn_issue_open);
    tvAddinOpen = (TextView) v.findViewById(R.id.btn_addin_open);
    tvIssueDate = (TextView) v.findViewById(R.id.tv_issue_date);
    tvAddinLabel = (TextView) v.findViewById(R.id.tv_addin_label);
    mIssueImageIV = (ImageView) v.findViewById(R.id.iv_issue_image);
    mAddinImageIV = (ImageView) v.findViewById(R.id.iv_addin_image);
  }
  
  @SuppressLint("NewApi")
  private void createView() {
    Drawable mButtonBackground = getActivity().getResources().getDrawable(R.drawable.btn_issue_red);
    Drawable addinButtonBackground = getActivity().getResources().getDrawable(R.drawable.btn_issue_red);
    String mButtonText = getActivity().getResources().getString(R.string.journal_open);
   
    // setBackground exists only from Jelly Bean, so older versions use setBackgroundDrawable. Each
    // button has its own drawable instance.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
      tvIssueOpen.setBackgroundDrawable(mButtonBackground);
      tvAddinOpen.setBackgroundDrawable(addinButtonBackground);
    }else{
      tvIssueOpen.setBackground(mButtonBackground);
      tvAddinOpen.setBackground(addinButtonBackground);
    }
    tvIssueOpen.setText(mButtonText);
    tvAddinOpen.setText(mButtonText);
    // From API 17 the icon goes on the end side so it follows right-to-left layouts; older
    // versions always place it on the right.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
      tvIssueOpen.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.btn_publication_open_big, 0);
      tvAddinOpen.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.btn_publication_open_big, 0);
    }else{
      tvIssueOpen.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_publication_open_big, 0);
      tvAddinOpen.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_publication_open_big, 0);
    }
    
    // The same padding value is applied to all four sides of both buttons, on top of the
    // background drawables set above.
    int padding = MathUtilsGartaTia.dpToPx(getActivity(), 10);
    tvIssueOpen.setPadding(padding, padding, padding, padding);
    tvAddinOpen.setPadding(padding, padding, padding, padding);
    
    tvIssueOpen.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Both buttons post the same API id and differ only in the publication id; the dialog
            // does not dismiss itself here, and opening is left to bus subscribers.
            BusinessBus.getInstance().post(new IssueOpenClickEvent(
              1397218694,
              mIdIssue,
              null,
              null));
        }
    });
    
    tvAddinOpen.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            BusinessBus.getInstance().post(new IssueOpenClickEvent(
              1397218694,
              mIdAddin,
              null,
              null));
        }
    });
    
    String issueUrlImage = null;
    String addinUrlImage = null;
    // A thumbnail URL is requested only for a non-empty id; otherwise it stays null, no load
    // starts, and the image view keeps what the layout gives it.
    if(!TextUtils.isEmpty(mIdIssue))
      issueUrlImage = GartaTiaJournalApplication.getInstance().getAppConfig().getUrlThumbnail(mIdIssue);
    
    if(!TextUtils.isEmpty(mIdAddin))
      addinUrlImage = GartaTiaJournalApplication.getInstance().getAppConfig().getUrlThumbnail(mIdAddin);
    
    if(!TextUtils.isEmpty(issueUrlImage)){
      // Pixel width from a dimension resource; captured by the transformation below for both
      // scaling and its cache key.
      final int targetWidthIV = getActivity().getResources().getDimensionPixelSize(R.dimen.issue_chooser_image_width);
      Picasso.with(getActivity())
            .load(issueUrlImage)
            .error(R.drawable.default_loading_image)
            .transform(new Transformation() {
                
                @Override
                public Bitmap transform(Bitmap source) {
                    // Keeps the aspect ratio at a fixed width: with a target of 300 and a 600x800
                    // source, scale is 0.5 and the height rounds to 400, giving 300x400.
                    final float scale = (float) targetWidthIV / (float) source.getWidth();
                    int newSize = Math.round(((float) source.getHeight() * scale));
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(source, targetWidthIV, newSize, true);
                    // createScaledBitmap can hand back the source itself when the size already
                    // matches, so the source is recycled only when a new bitmap was made, which
                    // keeps the returned bitmap valid.
                    if (scaleBitmap != source) source.recycle();
                    return scaleBitmap;
                }
                
                @Override
                public String key() {
                    // Including the width in the key keeps cached results scaled to different
                    // widths apart.
                    return "scaleRespectRatio" + targetWidthIV;
                }
            })
            .into(mIssueImageIV);
    }
    if(!TextUtils.isEmpty(addinUrlImage)){
        final int targetWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.issue_chooser_image_width);
        Picasso.with(getActivity())
          .load(addinUrlImage)
          .error(R.drawable.default_loading_image)
          .transform(new Transformation() {
              
              @Override
              public Bitmap transform(Bitmap source) {
                  // Same width-fixed, ratio-keeping scaling as the issue thumbnail, applied to the
                  // supplement image.
                  final float scale = (float) targetWidth / (float) source.getWidth();
                  int newSize = Math.round(((float) source.getHeight() * scale));
                  Bitmap scaleBitmap = Bitmap.createScaledBitmap(source, targetWidth, newSize, true);
                  if (scaleBitmap != source) source.recycle();
                  return scaleBitmap;
              }
              
              @Override
              public String key() {
                  return "scaleRespectRatio" + targetWidth;
              }
          })
          .into(mAddinImageIV);
      
    
    }
    
    // The date text is parsed as HTML, so markup in it is rendered; null becomes an empty string
    // before parsing.
    tvIssueDate.setText(Html.fromHtml(mIssueDate == null ? "" : mIssueDate));
    tvAddinLabel.setText(Html.fromHtml(getResources().getString(R.string.pub_label)));
  }

  @Override
  public void onConnectivityRestored() {
    //Rien !
  }

  @Override
  public void onConnectivityLost() {
    //Rien !
  }
}
