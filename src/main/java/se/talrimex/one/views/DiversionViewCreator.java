package se.talrimex.one.views;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.talrimex.one.R;
import se.talrimex.one.utils.time.TimeWrapper;

/**
 * Tiny class to create a sub view representing a single event.
 */
public class DiversionViewCreator  {

	/**
	 * Create a diversion-view which shows end-time relative to now, not an actual end-time
	 * @param context - context
	 * @param title - title
	 * @param end - end-time
	 * @param connectTo - connect-to
	 * @return view
	 */
	public static View createRelativeDiversionView(Context context, String title, String end, String connectTo) {
		View v = View.inflate(context, R.layout.diversion_relative_item, null);

		TextView titleTv = (TextView)v.findViewById(R.id.Title);
		TextView endTv = (TextView)v.findViewById(R.id.End);
		TextView connectToTv = (TextView)v.findViewById(R.id.ConnectTo);

		titleTv.setText(title);
		endTv.setText(end);
		connectToTv.setText(connectTo);

		return v;
	}

	/**
	 * Creates a quick-divert-view which is rendered slightly different
	 * @param context - context
	 * @param title - title
	 * @return quick-view
	 */
	public static View createQuickDiversionView(Context context, String title) {
		View v = View.inflate(context, R.layout.diversion_quick_item, null);
		TextView titleTv = (TextView)v.findViewById(R.id.Title);
		titleTv.setText(title);
		return v;
	}

	/**
	 * Creates a diversion-view
	 * @param context - context
	 * @return view
	 */
	private static View createDiversionView(Context context) {
		View v = View.inflate(context, R.layout.diversion_item, null);
		
		TextView title = (TextView)v.findViewById(R.id.Title);
		TextView end = (TextView)v.findViewById(R.id.End);
		TextView connectTo = (TextView)v.findViewById(R.id.ConnectTo);
		
		return v;
	}

	/**
	 * Creates a diversion-view
	 * @param context - context
	 * @param title - title
	 * @param endTime - end-time
	 * @param connectTo - connect-to
	 * @return view
	 */
	public static View createDiversionView(Context context, String title, long endTime, String connectTo) {
		View v = createDiversionView(context);
		
		TextView titleTv = (TextView)v.findViewById(R.id.Title);
		TextView end = (TextView)v.findViewById(R.id.End);
		TextView connectTo_tv = (TextView)v.findViewById(R.id.ConnectTo);
		
		String endS = new TimeWrapper(endTime).getAsEndTime(context);
		String connectToS = String.format( context.getString(R.string.d_diverts_to_text_with_param), connectTo  );
		
		Spanned text = Html.fromHtml( connectToS );
		
		titleTv.setText( title );
		end.setText( endS );
		connectTo_tv.setText(text);
		
		return v;
	}

	/**
	 * Creates a diversion-view
	 * @param context - context
	 * @return view
	 */
	private static View createFutureDiversionView(Context context) {
		View v = View.inflate(context, R.layout.diversion_future_item, null);
		
		TextView title = (TextView)v.findViewById(R.id.Title);
		TextView start = (TextView)v.findViewById(R.id.Start);
		TextView end = (TextView)v.findViewById(R.id.End);
		TextView connectTo = (TextView)v.findViewById(R.id.ConnectTo);
		
		return v;
	}

	/**
	 * Creates a diversion-view
	 * @param context - context
	 * @param title - title
	 * @param startTime - start-time
	 * @param endTime - end-time
	 * @param connectTo - connect-to
	 * @return view
	 */
	public static View createFutureDiversionView(Context context,String title, long startTime, long endTime, String connectTo) {
		View v = createFutureDiversionView(context);
		
		TextView titleTv = (TextView)v.findViewById(R.id.Title);
		TextView start_tv = (TextView)v.findViewById(R.id.Start);
		TextView end_tv = (TextView)v.findViewById(R.id.End);
		TextView connectTo_tv = (TextView)v.findViewById(R.id.ConnectTo);
		
		String start = new TimeWrapper(startTime).getAsStartTime(context);
		String end = new TimeWrapper(endTime).getAsEndTime(context);

		String connectToS = String.format( context.getString(R.string.d_diverts_to_text_with_param), connectTo  );
		Spanned text = Html.fromHtml( connectToS );
		
		titleTv.setText( title );
		start_tv.setText( start );
		end_tv.setText( end );
		connectTo_tv.setText(text);
		
		return v;
	}

	/**
	 * Returns a pre-defined bottom-margin for layout-params
	 * @return params
	 */
	public static LinearLayout.LayoutParams getBottomMargin() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 20;
		return lp;
	}

	/**
	 * Returns an edit-status bottom-margin
	 * @return params
	 */
	public static LinearLayout.LayoutParams getLayoutParamsEditStatus() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 20;
		return lp;
	}

	/**
	 * Returns a half of a pre-defined bottom-margin
	 * @return params
	 */
	public static LinearLayout.LayoutParams getBottomMarginHalf() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 10;
		return lp;
	}
}
