package com.gartatia.android.services;

import android.os.Bundle;
import android.text.TextUtils;

import com.gartatia.android.models.BusinessData;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.models.operation.events.DataReadyEvent;
import com.gartatia.android.operations.BourseOperation;
import com.gartatia.android.operations.BusinessOperation;
import com.gartatia.android.operations.CancelSubscriptionOperation;
import com.gartatia.android.operations.CategoryContentOperation;
import com.gartatia.android.operations.CategoryOperation;
import com.gartatia.android.operations.CheckSubscriptionOperation;
import com.gartatia.android.operations.ConnexionOperation;
import com.gartatia.android.operations.MostReadOperation;
import com.gartatia.android.operations.MostSharedOperation;
import com.gartatia.android.operations.PublicationOperation;
import com.gartatia.android.operations.PurchaseIssueOperation;
import com.gartatia.android.operations.SearchNewsOperation;
import com.gartatia.android.operations.SignInOperation;
import com.gartatia.android.operations.SimpleNewsOperation;
import com.gartatia.android.operations.TopVideoOperation;
import com.gartatia.android.utils.DataTimeUtils;

/**
 * Every API id must appear in checkParamsValidation, manageApiCall and checkErrors. An id missing
 * from validation is rejected. An id missing from checkErrors is reported as ERROR.
 */
public class GartaTiaJournalService extends BusinessService {

  private static final String TAG = GartaTiaJournalService.class.getSimpleName();

  // --------------------------------------------------------------------------------------------
  // Service builders
  // --------------------------------------------------------------------------------------------

  /**
   * Manage the checkParamsValidation method
   */
  @Override
  protected boolean checkParamsValidation(int idApi, Bundle params) {
    // Ids listed with only a break need no parameters. Any id not listed falls to default and is
    // rejected.
    boolean isValid = true;
    switch (idApi) {

    case 1398694634: // category list
      break;

    case 1399380156: // category content
      // A null bundle fails for every id that requires parameters.
      if (params == null) {
        isValid = false;
      } else if (TextUtils.isEmpty(params.getString("com.gartatia.android.operations.CategoryContentOperation.EXTRA_TITRE_PARAM"))) {
        isValid = false;
      }
      break;

    case 1404091905: // top video
      break;
      
    case 1398244344: // most read
      break;

    case 606141143: // bourse
      break;

    case 1303121055: // publication list
      break;

    case 1403181728: // most shared
      break;

    case 406141623: // subscription cancel
      break;

    case 406141656: // subscription check
      break;

    case 1406191456: // purchased issue with member id
      // This needs five non-empty strings. The member-or-device extra holds the member id for this
      // id.
      if (params == null) {
        isValid = false;
      } else if (TextUtils.isEmpty(params.getString("com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_MEMBER_OR_DEVICE_ID"))) {
        isValid = false;
      } else if (TextUtils.isEmpty(params.getString("com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_PRODUCT_ID"))) {
        isValid = false;
      } else if (TextUtils.isEmpty(params.getString("com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_RECEIPT"))) {
        isValid = false;
      } else if (TextUtils.isEmpty(params.getString("com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_ISSUE_ID"))) {
        isValid = false;
      } else if (TextUtils.isEmpty(params.getString("com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_PRICE"))) {
        isValid = false;
      }
      break;

    case 1406191457: // purchased issue with device id
      // This applies the same five checks as the member variant. Only the API id differs, and the
      // shared extra holds the device id.
      if (params == null) {
        isValid = false;
      } else if (TextUtils.isEmpty(params.getString("com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_MEMBER_OR_DEVICE_ID"))) {
        isValid = false;
      } else if (TextUtils.isEmpty(params.getString("com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_PRODUCT_ID"))) {
        isValid = false;
      } else if (TextUtils.isEmpty(params.getString("com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_RECEIPT"))) {
        isValid = false;
      } else if (TextUtils.isEmpty(params.getString("com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_ISSUE_ID"))) {
        isValid = false;
      } else if (TextUtils.isEmpty(params.getString("com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_PRICE"))) {
        isValid = false;
      }
      break;

    case 1402251041: // connexion params
      break;
      // SIGN IN
    case 1420051719:
      // Sign in requires nothing here. Its bundle is passed on unchecked.
      break;

    case 107141140: // search feeds
      if (params == null) {
        isValid = false;
      } else if (TextUtils.isEmpty(params.getString(SearchNewsOperation.EXTRA_SEARCH_QUERY))) {
        isValid = false;
      } else if (params.getInt(SearchNewsOperation.EXTRA_SEARCH_PAGE, -1) == -1) {
        isValid = false;
      }
      break;

    default:
      // Unknown ids are rejected, so onStartCommand closes the start and never reaches
      // manageApiCall.
      isValid = false;
      break;
    }

    return isValid;
  }

  @Override
  protected void manageApiCall(int startId, int idApi, Bundle params) {
    // This is only called after checkParamsValidation passed, so each case here matches one there.
    switch (idApi) {

    case 1398694634: // category list
      getCategoryListOperation(startId, this);
      break;

    case 1399380156: // category content
      getCategoryContentListOperation(startId, this, params);
      break;

    case 1404091905: // top video
      getTopVideoListOperation(startId, this);
      break;

    case 1398244344: // most read
      getMostReadNewsListOperation(startId, this);
      break;

    case 606141143: // bourse
      getBourseInformation(startId, this);
      break;

    case 1303121055: // publication list
      // The bundle is forwarded even though validation asks nothing of it. A "mid" in it scopes
      // the stored time in checkErrors.
      getPublicationList(startId, this, params);
      break;

    case 1403181728: // most shared
      getMostShareNewsListOperation(startId, this);
      break;

    case 406141623: // subscription cancel
      cancelUserSubscription(startId, this);
      break;

    case 406141656: // subscription check
      checkUserSubscription(startId, this);
      break;

    case 1406191456: // purchased issue with member id
      sendPurchasedIssueWithMemberId(startId, this, params);
      break;

    case 1406191457: // purchased issue with device id
      sendPurchasedIssueWithDeviceId(startId, this, params);
      break;

    case 1402251041: // connexion params
      // The bundle is forwarded unvalidated.
      getConnexionParams(startId, this, params);
      break;

    case 1420051719: // sign in
      getUserSignIn(startId, this, params);
      break;

    case 107141140: // search feeds
      getSearchFeedsOperation(startId, this, params);
      break;

    default:
      // This is unreachable for validated ids. It still calls tryStop so that the start count is
      // released.
      tryStop(startId);
      break;

    }

  }

  @Override
  protected BusinessResponse.Status checkErrors(int startId, int idApi, Bundle params, BusinessResponse response) {

    // An empty param means the success time is stored under the id alone.
    String param = "";

    switch (idApi) {

    case 1399380156: // category content
      // Category content keys its time by title. This case then falls through, so a "mid" in the
      // same bundle replaces the title.
      if (params != null && params.containsKey("com.gartatia.android.operations.CategoryContentOperation.EXTRA_TITRE_PARAM")) {
        param = params.getString("com.gartatia.android.operations.CategoryContentOperation.EXTRA_TITRE_PARAM", "");
      }
      // fall through
    case 1398694634: // category list
    case 1404091905: // top video
    case 1398244344: // most read
    case 1403181728: // most shared
    case 1303121055: // publication list
      // For these ids, a "mid" extra scopes the stored time. Without it, the time is stored under
      // the id alone.
      if (params != null && params.containsKey("mid")) {
        param = params.getString("mid", "");
      }
      // fall through
    case 606141143: // bourse
    case 406141623: // subscription cancel
    case 406141656: // subscription check
    case 1406191456: // purchased issue with member id
    case 1406191457: // purchased issue with device id
    case 1402251041: // connexion params
    case 1420051719: // sign in
    case 107141140: // search feeds

      // A null response is UNKNOWN and stores no time.
      if (response == null) {
        return BusinessResponse.Status.UNKNOWN;
      } else {
        BusinessResponse.Status status = response.getStatus();

        // Store the time of the last successful call
        if (status == BusinessResponse.Status.OK) {
          // The key is the id as a decimal string. For example, 1398244344 is stored as
          // "1398244344", with param added when it is present.
          if (!param.isEmpty()) {
            DataTimeUtils.setTime(getApplicationContext(), "" + idApi, param);
          } else {
            DataTimeUtils.setTime(getApplicationContext(), "" + idApi);
          }
        }

        // A non-OK status is returned unchanged and records no time.
        return response.getStatus();
      }

    default:
      // Ids not listed are reported as ERROR, and onResult posts an error event for them.
      return BusinessResponse.Status.ERROR;
    }
  }

  @Override
  protected DataReadyEvent getDataReadyEvent(int idApi, Bundle params, BusinessData data) {
    DataReadyEvent event = null;
    // Only search feeds and subscription check produce a data event. Every other id returns null,
    // so onResult posts no data for it.
    switch (idApi) {
    case 107141140: // search feeds
    case 406141656: // subscription check
      event = new DataReadyEvent(idApi, data);
      break;
    }
    return event;
  }

  // --------------------------------------------------------------------------------------------
  // API Call
  // --------------------------------------------------------------------------------------------

  /**
   * This method is starting the get category content list operation
   * 
   * @param startId
   * @param listener
   * @param params
   */
  protected void getCategoryContentListOperation(final int startId, final BusinessOperation.ServiceAPIListener listener, final Bundle params) {

    // remove the previous operation
    mOpeQueue.cancelOperationWithType(1399380156);

    // Create the operation
    final CategoryContentOperation categoryContentOperation = new CategoryContentOperation(startId, listener, 1399380156, this, params);

    // Add the operation to the queue
    mOpeQueue.addToQueue(categoryContentOperation);
  }

  /**
   * This method is starting the get most read news list operation
   * 
   * @param startId
   * @param listener
   */
  protected void getMostReadNewsListOperation(final int startId, final BusinessOperation.ServiceAPIListener listener) {
    // remove the previous operation
    mOpeQueue.cancelOperationWithType(1398244344);

    // Create the operation
    final SimpleNewsOperation mostReadOperation = new MostReadOperation(startId, listener, 1398244344, getApplicationContext());

    // Add the operation to the queue
    mOpeQueue.addToQueue(mostReadOperation);
  }

  /**
   * This method is starting the get most shared news list operation
   * 
   * @param startId
   * @param listener
   */
  protected void getMostShareNewsListOperation(final int startId, final BusinessOperation.ServiceAPIListener listener) {
    // remove the previous operation
    mOpeQueue.cancelOperationWithType(1403181728);

    // Create the operation
    final SimpleNewsOperation mostSharedOperation = new MostSharedOperation(startId, listener, 1403181728, getApplicationContext());

    // Add the operation to the queue
    mOpeQueue.addToQueue(mostSharedOperation);
  }

  /**
   * This method is starting the get today's video list operation
   * 
   * @param startId
   * @param listener
   */
  protected void getTopVideoListOperation(final int startId, final BusinessOperation.ServiceAPIListener listener) {
    // remove the previous operation
    mOpeQueue.cancelOperationWithType(1404091905);

    // Create the operation
    final TopVideoOperation topVideoOperation = new TopVideoOperation(startId, listener, 1404091905, this);

    // Add the operation to the queue
    mOpeQueue.addToQueue(topVideoOperation);
  }

  /**
   * This method is starting the get categories list
   * 
   * @param startId
   * @param listener
   */
  protected void getCategoryListOperation(final int startId, final BusinessOperation.ServiceAPIListener listener) {
    // remove the previous operation
    mOpeQueue.cancelOperationWithType(1398694634);

    // Create the operation
    final CategoryOperation categoryOperation = new CategoryOperation(startId, listener, 1398694634, getApplicationContext());

    // Add the operation to the queue
    mOpeQueue.addToQueue(categoryOperation);
  }

  /**
   * This method is starting the get publications list operation
   * 
   * @param startId
   * @param listener
   * @param params
   */
  protected void getPublicationList(final int startId, final BusinessOperation.ServiceAPIListener listener, final Bundle params) {
    // remove the previous operation
    mOpeQueue.cancelOperationWithType(1303121055);

    // Create the operation
    final PublicationOperation publicationsOperation = new PublicationOperation(startId, listener, 1303121055, this, params);

    // Add the operation to the queue
    mOpeQueue.addToQueue(publicationsOperation);
  }

  /**
   * This method is starting the connexion params operation
   * 
   * @param startId
   * @param listener
   * @param params
   */

  protected void getConnexionParams(final int startId, final BusinessOperation.ServiceAPIListener listener, final Bundle params) {
    // remove the previous operation
    mOpeQueue.cancelOperationWithType(1402251041);

    // Create the operation
    final ConnexionOperation connexionOperation = new ConnexionOperation(startId, listener, 1402251041, this, params);

    // Add the operation to the queue
    mOpeQueue.addToQueue(connexionOperation);
  }

  /**
   * This method is starting the sign in operation
   * 
   * @param startId
   * @param listener
   * @param params
   */

  protected void getUserSignIn(final int startId, final BusinessOperation.ServiceAPIListener listener, final Bundle params) {
    // remove the previous operation
    mOpeQueue.cancelOperationWithType(1420051719);

    // Create the operation
    final SignInOperation signInOperation = new SignInOperation(startId, listener, 1420051719, this, params);

    // Add the operation to the queue
    mOpeQueue.addToQueue(signInOperation);
  }

  /**
   * This method is starting the bourse information operation
   * 
   * @param startId
   * @param listener
   */

  protected void getBourseInformation(final int startId, final BusinessOperation.ServiceAPIListener listener) {
    // remove the previous operation
    mOpeQueue.cancelOperationWithType(606141143);

    // Create the operation
    final BourseOperation bourseOperation = new BourseOperation(startId, listener, 606141143, this);

    // Add the operation to the queue
    mOpeQueue.addToQueue(bourseOperation);
  }

  /**
   * This method is starting the cancel user subscription operation
   * 
   * @param startId
   * @param listener
   */

  protected void cancelUserSubscription(final int startId, final BusinessOperation.ServiceAPIListener listener) {
    // remove the previous operation
    mOpeQueue.cancelOperationWithType(406141623);

    // Create the operation
    final CancelSubscriptionOperation cancelOperation = new CancelSubscriptionOperation(startId, listener, 406141623, this);

    // Add the operation to the queue
    mOpeQueue.addToQueue(cancelOperation);
  }

  /**
   * This method is starting the check user subscription operation
   * 
   * @param startId
   * @param listener
   */
  protected void checkUserSubscription(final int startId, final BusinessOperation.ServiceAPIListener listener) {
    // remove the previous operation
    mOpeQueue.cancelOperationWithType(406141656);

    // Create the operation
    final CheckSubscriptionOperation checkOperation = new CheckSubscriptionOperation(startId, listener, 406141656, this);

    // Add the operation to the queue
    mOpeQueue.addToQueue(checkOperation);
  }

  /**
   * This method is starting the send purchased issue with device id operation
   * 
   * @param startId
   * @param listener
   * @param params
   */
  protected void sendPurchasedIssueWithDeviceId(final int startId, final BusinessOperation.ServiceAPIListener listener, final Bundle params) {
    // remove the previous operation
    mOpeQueue.cancelOperationWithType(1406191457);

    // Create the operation
    final PurchaseIssueOperation purchaseIssueOperation = new PurchaseIssueOperation(startId, listener, 1406191457, this, params);

    // Add the operation to the queue
    mOpeQueue.addToQueue(purchaseIssueOperation);
  }

  /**
   * This method is starting the send purchased issue with member id operation
   * 
   * @param startId
   * @param listener
   * @param params
   */

  protected void sendPurchasedIssueWithMemberId(final int startId, final BusinessOperation.ServiceAPIListener listener, final Bundle params) {
    // remove the previous operation
    mOpeQueue.cancelOperationWithType(1406191456);

    // Create the operation
    final PurchaseIssueOperation purchaseIssueOperation = new PurchaseIssueOperation(startId, listener, 1406191456, this, params);

    // Add the operation to the queue
    mOpeQueue.addToQueue(purchaseIssueOperation);
  }

  /**
   * This method is starting the get search feeds operation
   * 
   * @param startId
   * @param listener
   * @param params
   */
  protected void getSearchFeedsOperation(final int startId, final BusinessOperation.ServiceAPIListener listener, final Bundle params) {
    // remove the previous operation
    mOpeQueue.cancelOperationWithType(107141140);

    // Create the operation
    final SearchNewsOperation searchFeedsOperation = new SearchNewsOperation(startId, listener, 107141140, this, params);

    // Add the operation to the queue
    mOpeQueue.addToQueue(searchFeedsOperation);
  }

}
