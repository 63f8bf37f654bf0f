/*
 * Shows the help screen: every ManualEntry in a list under a header view, with a YouTube player
 * fragment that cues one fixed video. Tapping a row opens ManualDetailActivity for the entry
 * stored in that row's view tag. The player handed to onInitializationSuccess is kept in a field
 * so onResume can release it and ask the fragment to initialize again.
 */
package se.talrimex.one.manual;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import se.talrimex.one.ActivityBase;
import se.talrimex.one.R;
import se.talrimex.one.constants.Constants;
import se.talrimex.one.net.Response;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.utils.TypefaceFactory;

public class ManualActivity extends ActivityBase implements YouTubePlayer.OnInitializedListener {

    /**
     * Looked up in setupUI and reused by onResume to restart initialization.
     */
    private YouTubePlayerFragment youTubePlayerFragment;

    /**
     * Null until the first successful initialization; onResume releases it before reinitializing.
     */
    private YouTubePlayer youTubePlayer;

    public static Intent makeIntent(Context context) {
        return new Intent(context, ManualActivity.class);
    }

    private void setupUI() {
        ListView listView = (ListView) findViewById(R.id.ManualList);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the list for correct layout params but not attached, since
        // addHeaderView attaches it; the header is added before setAdapter, which older Android
        // releases require.
        View view = inflater.inflate(R.layout.activity_manual_header, listView, false);
        listView.addHeaderView(view);

        TextView textView1 = (TextView)view.findViewById(R.id.textView1);
        textView1.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, getAssets()));
        TextView textView2 = (TextView)view.findViewById(R.id.textView2);
        textView2.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, getAssets()));

        listView.setAdapter(new ManualAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by one because of the header, so the entry comes from the
                // tag getView stored rather than from indexing the entries.
                ManualEntry manualEntry = (ManualEntry) view.getTag();
                if (manualEntry == null) {
                    return;
                }
                startActivity(ManualDetailActivity.makeIntent(ManualActivity.this, manualEntry));
            }
        });

        // The fragment is declared in the layout set in onCreate, so it exists here; results
        // arrive through this activity's OnInitializedListener methods.
        youTubePlayerFragment = (YouTubePlayerFragment)getFragmentManager().findFragmentById(R.id.youtube_fragment);
        youTubePlayerFragment.initialize(Constants.getYoutubeKey(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        setupActionBar(R.drawable.ic_actionbar_arrow, R.string.v2_actionbar_title_manual);
        setupUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar home item is handled, by closing the screen; anything else goes to
        // the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
            break;
        }

        return handled ? handled : super.onOptionsItemSelected(item);
    }

    /**
     * Left empty: responses reaching this screen are ignored.
     */
    @Override
    protected void handleResponse(String action, Response response) throws Exception {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // release the existing player and initialize a fresh one
        if(youTubePlayer != null) {
            youTubePlayer.release();
            youTubePlayerFragment.initialize(Constants.getYoutubeKey(), this);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // The parameter shadows the field, hence the qualified name; keeping it lets onResume
        // release it later.
        ManualActivity.this.youTubePlayer = youTubePlayer;
        // A restored player keeps its earlier state, so only a fresh player is cued; cueVideo
        // loads the video without starting playback.
        if (!wasRestored) {
            youTubePlayer.cueVideo("MQsh-pxi6-Q");
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
    }


    /**
     * One row per ManualEntry constant, in declaration order.
     */
    private final class ManualAdapter extends BaseAdapter {

        private ManualEntry[] mManualEntries = ManualEntry.values();

        @Override
        public int getCount() {
            return mManualEntries.length;
        }

        @Override
        public Object getItem(int position) {
            return mManualEntries[position];
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; every item reports -1.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Recycled rows are reused and inflation happens only without one; typeface, icon,
            // title and tag are set on every call so a recycled row never shows a previous entry.
            if (view == null) {
                view = View.inflate(parent.getContext(), R.layout.manual_item, null);
            }

            Typeface typeface = TypefaceFactory.INSTANCE.getLight(parent.getContext());

            ImageView icon = (ImageView) view.findViewById(R.id.Icon);
            TextView title = (TextView) view.findViewById(R.id.Title);
            title.setTypeface(typeface);

            ManualEntry manualEntry = mManualEntries[position];
            icon.setImageResource(manualEntry.getIcon());
            title.setText(manualEntry.getTitle());

            // The click listener reads this tag to find the entry, since its positions count the
            // header.
            view.setTag(manualEntry);

            return view;
        }
    }


}
