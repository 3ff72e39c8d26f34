/*
 * Plays one video from a link passed in the fragment arguments, after first showing a VPAID ad in
 * a full-size AdView laid over the video area. onCreateView wires the VideoView listeners, builds
 * the MediaController and calls initAd, which hides the video, shows a spinner and starts loading
 * the ad; onResume then starts playback through resumeOrPlay. When the ad stops or fails, its
 * listener removes and nulls the AdView and calls resumePlayer, which shows the video and seeks to
 * the saved position. mSaveCurrentPos is shared state: it is set in onPause or restored in
 * onCreate, then used and reset to zero by resumeOrPlay or resumePlayer. When playback completes
 * or fails, the host activity is finished.
 */
package com.gartatia.android.ui.fragments;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.gartatia.android.R;
import com.liverail.library.AdView;
import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MediaTopVideoFragment extends GenericFragment {

    public static final String TAG = MediaTopVideoFragment.class.getSimpleName();

    public static final String EXTRA_TOP_VIDEO_TITLE = "fr.gartatia.live.EXTRA_TOP_VIDEO_TITLE";
    public static final String EXTRA_TOP_VIDEO_LINK = "fr.gartatia.live.EXTRA_TOP_VIDEO_LINK";
    public static final String EXTRA_TOP_VIDEO_ID = "fr.gartatia.live.EXTRA_TOP_VIDEO_ID";

    protected static String STATE_VIDEO_DURATION = "fr.gartatia.live.STATE_VIDEO_DURATION";
    /**
     * Key under which onSaveInstanceState stores the playback position in milliseconds; onCreate
     * reads it back.
     */
    protected static String STATE_VIDEO_POSITION = "fr.gartatia.live.STATE_VIDEO_POSITION";

    protected String mLinkVideo;

    protected RelativeLayout mVideoBackground;
    protected VideoView mVideoView;
    protected ProgressBar mVideoProgress;
    protected MediaController mMediaController;

    /**
     * Created in initAd and set back to null by the AdStopped or AdError listener; resumeOrPlay
     * treats a non-null value as an ad still pending.
     */
    private AdView adView;

    /**
     * Registered in initAd; once the ad is ready, it is raised above the video view and started.
     */
    private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent e) {
            Log.d(TAG, "VPAID Event AdLoaded");
            adView.bringToFront();
            adView.startAd();
        }
    };

    /**
     * The spinner shown by initAd stays up until the ad is actually displayed.
     */
    private final VPAIDEventListener onAdImpression = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent e) {
            Log.d(TAG, "VPAID Event AdImpression");
            mVideoProgress.setVisibility(View.INVISIBLE);
        }
    };


    /**
     * True only between onPrepared and completion or error, so onPause reads the position only
     * from a prepared player.
     */
    protected boolean mHasVideoStarted = false;
    /**
     * Position to restore, in milliseconds; zero means there is nothing to restore.
     */
    protected int mSaveCurrentPos = 0;
    /**
     * Nulling adView lets a later resumeOrPlay seek directly, and resumePlayer brings the hidden
     * video back.
     */
    private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent e) {
            Log.d(TAG, "VPAID Event AdStopped");
            mVideoBackground.removeView(adView);
            adView = null;

            resumePlayer();
        }
    };
    /**
     * Handled the same way as AdStopped, so a failed ad still falls through to the video.
     */
    private final VPAIDEventListener onAdError = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent e) {
            Log.d(TAG, "VPAID Event AdError");
            mVideoBackground.removeView(adView);
            adView = null;

            resumePlayer();
        }
    };


    public MediaTopVideoFragment() {
        super();
    }

    /**
     * The link is kept in the arguments Bundle so it is still there when the framework re-creates
     * the fragment.
     */
    public static MediaTopVideoFragment newInstance(String linkVideo) {

        MediaTopVideoFragment f = new MediaTopVideoFragment();

        Bundle args = new Bundle();

        args.putString(MediaTopVideoFragment.EXTRA_TOP_VIDEO_LINK, linkVideo);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();

        if (b != null) {
            mLinkVideo = getArguments().getString(EXTRA_TOP_VIDEO_LINK);
        }

        // Restores the position after re-creation; with no saved key it stays 0. For example, a
        // saved 42000 resumes the video at 42 s.
        if (savedInstanceState != null) {
            mSaveCurrentPos = savedInstanceState.getInt(STATE_VIDEO_POSITION, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_media_top_video, container, false);

        mVideoView = (VideoView) v.findViewById(R.id.videoView);
        mVideoBackground = (RelativeLayout) v.findViewById(R.id.videoBackground);
        mVideoProgress = (ProgressBar) v.findViewById(R.id.videoProgress);

        // Runs once the video source is ready: the spinner goes away, the controls appear and the
        // position becomes readable.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoProgress.setVisibility(View.GONE);
                mMediaController.show();

                mHasVideoStarted = true;
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                closeScreen();

                mHasVideoStarted = false;
            }
        });

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                closeScreen();

                mHasVideoStarted = false;

                return true;
            }
        });
        // The window format and the controller both need a live activity window, so both are
        // skipped without one.
        if (getActivity() != null && !this.isDetached() && getActivity().getWindow() != null) {
            getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);

            mMediaController = new MediaController(getActivity());
            mMediaController.setAnchorView(mVideoView);
        }

        // Runs before onResume calls play, so the video view is already invisible when playback
        // begins behind the ad.
        initAd();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        resumeOrPlay();
    }

    /**
     * Finishes the host activity; protected so a subclass can close its screen differently.
     */
    protected void closeScreen() {
        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHasVideoStarted) {
            mSaveCurrentPos = mVideoView.getCurrentPosition();
        }
        // Pausing happens even before the video is prepared, and in that case the saved position
        // is left as it was.
        mVideoView.pause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_VIDEO_DURATION, mVideoView.getDuration());
        // A zero position is not written; onCreate's default of 0 gives the same result.
        if (mSaveCurrentPos != 0) {
            outState.putInt(STATE_VIDEO_POSITION, mSaveCurrentPos);
        }
    }

    /**
     * Seeks after start, then clears the position so a later resume does not jump back to the same
     * point. While an ad is pending, the position is left for resumePlayer.
     */
    private void resumeOrPlay() {
        play();

        // Example: with 15000 saved and no ad, it seeks to 15 s and clears the value; while adView
        // is set, resumePlayer seeks later instead.
        if (mSaveCurrentPos > 0 && adView == null) {
            mVideoView.seekTo(mSaveCurrentPos);
            mSaveCurrentPos = 0;
        }
    }

    /**
     * Does nothing without a link; each call sets the URI again, so playback starts from the
     * beginning unless a seek follows.
     */
    private void play() {
        if (mLinkVideo != null) {
            Uri video = Uri.parse(mLinkVideo);

            // Puts the video surface above the rest of the window content.
            mVideoView.setZOrderOnTop(true);
            mVideoView.setMediaController(mMediaController);
            mVideoView.setVideoURI(video);
            mVideoView.requestFocus();
            mVideoView.start();
        }
    }

    /**
     * Null-checked because it can be called before onCreateView has created the view.
     */
    public void stopVideo() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    /**
     * Called from the ad listeners; with no saved position it seeks to 0, so the video starts from
     * the beginning.
     */
    private void resumePlayer() {
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.seekTo(mSaveCurrentPos);
        mVideoView.start();

        mSaveCurrentPos = 0;
    }

    @Override
    public void onConnectivityRestored() {

    }

    @Override
    public void onConnectivityLost() {

    }

    // Init ADS
    private void initAd() {

        Log.d(TAG, "Ad init start");

        // Video is paused and hidden and the spinner shown until AdImpression or the end of the ad
        // changes them.
        mVideoView.pause();
        mVideoView.setVisibility(View.INVISIBLE);
        mVideoProgress.setVisibility(View.VISIBLE);

        adView = new AdView(getActivity());
        adView.setDebug(true);
        RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mVideoBackground.addView(adView, adViewLayoutParams);
        // Only Bundle entries whose keys start with "LR_" are copied into the map, as strings; all
        // three set here qualify.
        Map<String, Object> parameters = new HashMap<String, Object>();
        Bundle be = new Bundle();
        be.putString("LR_PUBLISHER_ID", getString(R.string.live_rail_publisher_id));
        be.putString("LR_VERTICALS", getString(R.string.live_rail_vertical));
        be.putString("LR_LAYOUT_SKIN_MESSAGE", "Advertisement ({COUNTDOWNTIME})");
        Set<String> keys = be.keySet();
        Iterator<String> i = keys.iterator();
        while (i.hasNext()) {
            String key = i.next();
            if (key.startsWith("LR_")) {
                parameters.put(key, be.get(key).toString());
            }
        }

        // Listeners are attached before initAd so no ad event is missed.
        adView.addEventListener("AdLoaded", onAdLoaded);
        adView.addEventListener("AdImpression", onAdImpression);
        adView.addEventListener("AdStopped", onAdStopped);
        adView.addEventListener("AdError", onAdError);
        adView.initAd(parameters);

    }
}
