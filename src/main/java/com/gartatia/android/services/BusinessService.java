package com.gartatia.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.cyvivik.feedget.operationqueue.KTOperationQueue;
import com.gartatia.android.models.BusinessData;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.models.BusinessResponseWithData;
import com.gartatia.android.models.operation.events.DataReadyEvent;
import com.gartatia.android.models.operation.events.OperationErrorEvent;
import com.gartatia.android.models.operation.events.OperationFinishedEvent;
import com.gartatia.android.models.operation.events.OperationStartedEvent;
import com.gartatia.android.operations.BusinessOperation;

import java.util.concurrent.TimeUnit;

/**
 * This is the base for services that run API operations on a queue and report through the bus.
 * Subclasses validate the bundle, start the operation, map the response to a status and choose the
 * data event. Every start posts a finished event through tryStop. Once no start is pending, a stop
 * is scheduled.
 */
public abstract class BusinessService extends Service implements BusinessOperation.ServiceAPIListener {

  private static final String TAG = BusinessService.class.getSimpleName();
  public static final String EXTRA_ID_API = "com.gartatia.android.events.EXTRA_ID_API";

  protected static final boolean DEBUG_MODE = false;
  /**
   * This is 30 seconds, or 30000 ms.
   */
  protected static final long STOP_SELF_DELAY = TimeUnit.SECONDS.toMillis(30);

  // Operation queue (used to manage API request)
  protected KTOperationQueue mOpeQueue;

  /**
   * The Handler is bound to the looper of the thread that constructs the service, so delayed stops
   * run on that thread.
   */
  protected final Handler mHandler = new Handler();
  protected StopSelfRunnable mStopSelfRunnable = new StopSelfRunnable();
  /**
   * This is the newest start id. stopSelfResult stops the service only if this is still the latest
   * start.
   */
  protected int mLastStartId = -1;
  /**
   * This counts the starts not yet closed by tryStop. The delayed stop is scheduled only when it
   * reaches zero.
   */
  protected int mNbStartId = 0;

  @Override
  public void onCreate() {
    super.onCreate();

    // Setup the API operations queue with 3 parallel possible operations
    mOpeQueue = new KTOperationQueue(3);

    // The service stays registered for its whole life and unregisters in onDestroy.
    BusinessBus.getInstance().register(this);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * on start command
   * 
   * @return START_NOT_STICKY
   */
  @Override
  public int onStartCommand(final Intent intent, int flags, final int startId) {

    // Any new start cancels a pending delayed stop before it is counted.
    mHandler.removeCallbacks(mStopSelfRunnable);
    mLastStartId = startId;
    mNbStartId++;

    if (intent == null) {

      // A restart without an intent carries no request, so it is closed at once.
      tryStop(startId);

    } else {

      final Bundle params = intent.getExtras();

      // Check if the bundle is valid
      if (params == null) {

        tryStop(startId);

      } else {

        // Get the id API
        final int idApi = params.getInt(EXTRA_ID_API, -1);
        // This is posted before the id is checked, so an invalid id still sees started followed by
        // finished.
        BusinessBus.getInstance()
          .post(new OperationStartedEvent(idApi));

        // Check if the idApi is valid
        if (idApi == -1) {

          // This is reached with idApi -1, so the finished event also carries -1.
          tryStop(idApi, startId);

        } else {

          // Then check that params are validate to do the API Call
          if (!checkParamsValidation(idApi, params)) {

            // Final stop because this is an internal error
            tryStop(idApi, startId);

          } else {

            // do the appropriate API call
            manageApiCall(startId, idApi, params);
          }
        }
      }
    }
    // The system does not recreate the service after it is killed, and a pending request is not
    // redelivered.
    return Service.START_NOT_STICKY;
  }

  /**
   * This is for starts with no request id. It posts finished with -1.
   */
  protected void tryStop(int startId) {
    tryStop(-1, startId);
  }
  
  /**
   * Each start must reach this exactly once. Otherwise mNbStartId never returns to zero and no
   * stop is scheduled.
   */
  protected void tryStop(int idApi, int startId) {
    BusinessBus.getInstance()
      .post(new OperationFinishedEvent(idApi));
    mNbStartId--;
    if (mNbStartId == 0 && mStopSelfRunnable != null) {
      // This uses the latest start id, not the one being closed, so the stop fails if a newer
      // start arrived.
      mStopSelfRunnable.mStartId = mLastStartId;
      mHandler.postDelayed(mStopSelfRunnable, STOP_SELF_DELAY);
    }
  }

  @Override
  public void onDestroy() {

    super.onDestroy();

    // Queued operations are cancelled before the service leaves the bus.
    mOpeQueue.cancelAndFreeMemory();

    BusinessBus.getInstance()
      .unregister(this);

  }

  @Override
  public void onDataReady(int startId, int idApi, Bundle requestParams, BusinessData data) {

    final DataReadyEvent dataEvent = getDataReadyEvent(idApi, requestParams, data);
    if (dataEvent != null) {
      BusinessBus.getInstance()
        .post(dataEvent);
    }
  }

  @Override
  public void onResult(int startId, int idApi, Bundle requestParams, BusinessResponse response) {

    // The subclass turns the response into a status. Any status other than OK posts an error event
    // and no data.
    BusinessResponse.Status idError = checkErrors(startId, idApi, requestParams, response);

    if (idError != BusinessResponse.Status.OK) {

      BusinessBus.getInstance()
        .post(new OperationErrorEvent(idApi, idError));

    } else if (response instanceof BusinessResponseWithData) {

      final BusinessResponseWithData result = (BusinessResponseWithData) response;
      final DataReadyEvent dataEvent = this.getDataReadyEvent(idApi, requestParams, result.getData());
      // getDataReadyEvent returns null for ids that post no data.
      if (dataEvent != null) {
        BusinessBus.getInstance()
          .post(dataEvent);
      }

    }

    // This runs on both the error path and the success path, so each answered request closes its
    // start.
    tryStop(idApi, startId);
  }

  /**
   * This method will check the bundle to determine if the parameters are valid for the API request
   * 
   * @param idApi
   *          : the API id
   * @param params
   *          :the bundle which contains parameters
   * @return true if all the parameters are valid, otherwise false
   */
  protected abstract boolean checkParamsValidation(int idApi, Bundle params);

  /**
   * This method call the appropriate API method
   * 
   * @param startId
   *          : the start id of the request
   * @param idApi
   *          : the id of the API
   * @param params
   *          : the parameters of the request
   */
  protected abstract void manageApiCall(int startId, int idApi, Bundle params);

  /**
   * The method manage the error of the API result. The API result can have an error, the response can be null or be empty
   * this method return what kind of error occurred
   * 
   * @param startId
   *          :the start id of the request
   * @param idApi
   *          : the id of the API
   * @param params
   *          :the parameters of the request
   * @param response
   *          : API response result
   * @return {@link BusinessResponse.Status}
   */
  protected abstract BusinessResponse.Status checkErrors(int startId, int idApi, Bundle params, BusinessResponse response);

  /**
   * The method return the appropriate DataReadyEvent object for the posting result, or null if no event has to be posted.
   * 
   * @param idApi
   *          : the id of the API
   * @param requestParams
   *          : the parameters of the request
   * @param data
   *          : the data of the API response
   * @return {@link DataReadyEvent}
   */
  protected abstract DataReadyEvent getDataReadyEvent(int idApi, Bundle requestParams, BusinessData data);

  /**
   * When run, this stops the service unless a later start exists, then clears the field that
   * refers to it.
   */
  private class StopSelfRunnable implements Runnable {

    int mStartId;

    @Override
    public void run() {
      stopSelfResult(mStartId);
      mStopSelfRunnable = null;

    }

  }

}
