/*
 * Binds a list of string maps, one per trading signal, to the rows of a list view. getView
 * inflates a row or reuses a recycled one, then reads the map at that position. It fills in the
 * currency pair, the action, the open time and three images from that map. Open and close times
 * are parsed as UTC, and a close time already in the past turns the row gray. toLocalTime
 * separately converts one UTC timestamp string into the device's default time zone.
 */
package com.Elmelia.signals_strategies2018;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class LazyAdapterCategory extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each constructor call replaces the inflater shared by every instance of this
     * adapter.
     */
    private static LayoutInflater inflater=null;

    public LazyAdapterCategory(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the map, so callers needing a row's data must index the
        // list directly.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row and is reused; only a null one causes a fresh
        // inflate.
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_row_category, null);

        TextView pair_txt = (TextView) vi.findViewById(R.id.pair);
        TextView action_txt = (TextView) vi.findViewById(R.id.order_type);
        TextView lc_time_txt = (TextView) vi.findViewById(R.id.lc_time);
        TextView event_txt = (TextView) vi.findViewById(R.id.event_type);
        ImageView thumb_image = (ImageView) vi.findViewById(R.id.pairimg);
        ImageView action_image = (ImageView) vi.findViewById(R.id.actionimg);
        ImageView event_image = (ImageView) vi.findViewById(R.id.eventimg);
        HashMap<String, String> signal = data.get(position);
        String order_number = "#" + signal.get("order_number");
        String order_type = signal.get("action");
        String symbol = signal.get("currency_1") + "/" + signal.get("currency_2"); // pair
        String event_type = signal.get("event_type");
        String take_profit_value = signal.get("takeprofit");
        String stop_loss_value = signal.get("stoploss");
        String utc_time = signal.get("time_open");
        String utc_to_time = signal.get("time_closed");
        pair_txt.setText(symbol);
        Date dateStart = null;
        Date dateEnd = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stored times are read as UTC, so "2018-03-01 12:00:00" means noon UTC whatever the
        // device zone is.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // If time_open fails to parse, time_closed is never attempted, and both dates stay
            // null.
            dateStart = format.parse(utc_time);
            dateEnd = format.parse(utc_to_time);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        Debug.output("DEBUG DATE END: "+dateEnd);
        // closed signals get a gray background
        if(dateEnd != null && dateEnd.before(new Date())){
            vi.setBackgroundColor(Color.GRAY);
        }else{
            vi.setBackgroundColor(Color.BLACK);
        }
        // This formatter keeps the device's default zone, so noon UTC shows as "Mar 01 13:00" on a
        // UTC+1 device.
        SimpleDateFormat dt1 = new SimpleDateFormat("LLL dd HH:mm");

        String datetimeStart = dt1.format(dateStart);
        lc_time_txt.setText(datetimeStart);
        // action
        action_txt.setText(order_type);
        // Only the exact string "SELL" gets sell styling, and any other action, including "sell",
        // is shown as buy. Both branches replace the raw text set just above with a localized
        // string.
        if (order_type.equals("SELL")) {
            action_txt.setText(activity.getString(R.string.signal_action_sell));
            // red color
            action_txt.setTextColor(Color.parseColor("#e50202"));
            // Setting image here
            action_image.setImageResource(R.drawable.down); // down arrow
        } else {
            action_txt.setText(activity.getString(R.string.signal_action_buy));
            // green color
            action_txt.setTextColor(Color.parseColor("#3fb03f"));
            // Setting image here
            action_image.setImageResource(R.drawable.up); // up arrow
        }
        // status
        String status = signal.get("event_type");
        Debug.output("DEBUG PAIR: "+symbol+" ACTION: "+order_type+" STATUS: "+event_type);
        // pair image
        String currency_1 = signal.get("currency_1");
        String currency_2 = signal.get("currency_2");
        // For example, "EUR" and "USD" give "eurusd", which is looked up below as a drawable by
        // that name.
        String pairImg = currency_1+currency_2;
        pairImg = pairImg.toLowerCase();
        Debug.output("DEBUG pair image: "+pairImg);
        // getIdentifier returns 0 when no drawable has that name.
        int resID = activity.getResources().getIdentifier( pairImg , "drawable", activity.getPackageName());
        thumb_image.setImageResource(resID);
        String action_message = "";
        // For any status other than "CLOSE", builds take-profit and stop-loss text and skips a
        // value that is exactly "0".
        if(!status.equals("CLOSE")){
            // not closed
            if (!take_profit_value.equals("0")) {
                action_message = activity.getString(R.string.signal_take_profit_at) + "  "
                        + take_profit_value;
            }
            if (!stop_loss_value.equals("0")) {
                action_message += "\n\n"
                        + activity.getString(R.string.signal_stop_loss_at) + "  "
                        + stop_loss_value;
            }

        }

        return vi;
    }

    /**
     * Reparses a UTC "yyyy-MM-dd HH:mm:ss" string and formats it with the same pattern in the
     * default zone, returning the input unchanged on a parse failure.
     */
    private String toLocalTime(String utc_time){
        // timezone
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        formatter.setTimeZone(utcZone);
        String formattedDate = utc_time;
        try {
            Date myDate = formatter.parse(utc_time);
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            TimeZone timeZone = TimeZone.getDefault();
            formatter2.setTimeZone(timeZone);
            formattedDate = formatter2.format(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }
}
