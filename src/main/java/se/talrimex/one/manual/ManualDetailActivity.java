/*
 * Shows one manual entry: a title, an HTML description in a WebView, and a YouTube player shown
 * only when the entry has a video id. The entry arrives as resource ids and a video id in the
 * Intent that makeIntent builds. onCreate runs processIntent before setupActionBar and setupUI,
 * which read the fields it fills.
 */
package se.talrimex.one.manual;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import se.talrimex.one.ActivityBase;
import se.talrimex.one.R;
import se.talrimex.one.constants.Constants;
import se.talrimex.one.net.Response;
import se.talrimex.one.utils.FontUtils;

public class ManualDetailActivity extends ActivityBase implements YouTubePlayer.OnInitializedListener {

    /**
     * Extra key for the video id; title and description travel under the standard EXTRA_TITLE and
     * EXTRA_TEXT keys but as int resource ids, not text.
     */
    private static final String VIDEO_ID = "video_id";

    public static Intent makeIntent(Context context, ManualEntry manualEntry) {
        Intent intent = new Intent(context, ManualDetailActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, manualEntry.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, manualEntry.getDescription());
        intent.putExtra(VIDEO_ID, manualEntry.getVideoId());
        return intent;
    }

    private int titleResId;

    private int descriptionResId;

    private String videoId;

    /**
     * Missing title or description extras read back as the -1 default and close the screen; a null
     * or empty video id is accepted and means no video.
     */
    private void processIntent() {
        Intent intent = getIntent();
        titleResId = intent.getIntExtra(Intent.EXTRA_TITLE, -1);
        descriptionResId = intent.getIntExtra(Intent.EXTRA_TEXT, -1);
        videoId = intent.getStringExtra(VIDEO_ID);

        if (titleResId == -1 || descriptionResId == -1) {
            finish();
        }
    }

    private void setupUI() {
        TextView title = (TextView)findViewById(R.id.Title);
        title.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, this.getAssets()));

        // The container wraps the player fragment, so GONE removes the whole player area; entries
        // with an empty id, such as STARTPAGE, take that branch.
        View youtubeContainer = findViewById(R.id.youtubeContainer);
        // check if there is a video
        if (videoId != null && videoId.length() > 0) {
            // now  that we know that there is a video lets initialize the YouTube player fragment
            YouTubePlayerFragment youtubeFragment = (YouTubePlayerFragment)getFragmentManager()
                    .findFragmentById(R.id.youtube_fragment);
            youtubeFragment.initialize(Constants.getYoutubeKey(), ManualDetailActivity.this);
        } else {
            // hide it if there is no video to show
            youtubeContainer.setVisibility(View.GONE);
        }
    
        // The int overload treats titleResId as a string resource id.
        title.setText(titleResId);
        WebView webView = (WebView) findViewById(R.id.webWiew);
        // getString resolves the description resource to HTML; the asset base URL lets that HTML
        // refer to files under the app's assets folder by relative path.
        webView.loadDataWithBaseURL("file:///android_asset/", getString(descriptionResId), "text/html", null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_detail);
        processIntent();
        setupActionBar(R.drawable.ic_actionbar_arrow, titleResId);
        setupUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
            break;
        }

        return handled ? handled : super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleResponse(String action, Response response) throws Exception {
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // Only a freshly created player is cued with this entry's video; a restored one keeps its
        // state.
        if (!wasRestored) {
            youTubePlayer.cueVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
    }
}
