/*
 * Binds a list of Notification records into rows, turning each message into clickable text. Two
 * kinds of word become links: in-app menu tokens from the links array and plain http(s) addresses.
 * Each becomes an HTML anchor, and after Html.fromHtml the resulting URLSpans are swapped for
 * ClickableSpans that report the href to OnItemClickListener.onLinkClick instead of opening it.
 * Each row also gets a relative "time ago" text measured against the server date and a formatted
 * day. A day header shows when the previous row is on a different day, and a separator when the
 * next row shares this row's day.
 */
package com.norralix.eventsbox.notifications;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.model.Notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {

    private final OnItemClickListener listener;
    private final ArrayList<Notification> notificationArrayList;
    private final Context mContext;

    public String[] links = {"@myProfile", "@editProfile", "@agenda", "@speakers", "@contact", "@documents", "@videos", "@sponsors", "@exhibitors", "@abstracts", "@products", "@iMaps", "@news", "@surveys", "@gallery", "@polls", "@qa", "@channels", "@meetings", "@leadScanner", "@quiz", "@game_qr", "@gamification", "@gamaction", "@info", "@chat", "@myDocuments"};

    /**
     * onItemClick receives the row's record; onLinkClick receives the full href of a tapped link,
     * including the prefix added for menu tokens.
     */
    public interface OnItemClickListener {
        void onItemClick(Notification item);
        void onLinkClick(String link);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView title, date, hour;
        public final ConstraintLayout header;
        public final View separator;
        public final TextView titleLink;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.notification_text);
            date =  view.findViewById(R.id.notification_date);
            hour =  view.findViewById(R.id.notification_hour);
            header = view.findViewById(R.id.headerNoti);
            separator = view.findViewById(R.id.separatorNoti);
            titleLink = view.findViewById(R.id.notification_text_link);
        }

        /**
         * Attaches a click listener to the whole row that reports this row's record.
         */
        public void bind(final Notification item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public NotificationsAdapter(Context mContext, ArrayList<Notification> notificationArrayList, final OnItemClickListener listener ) {
        this.mContext = mContext;
        this.notificationArrayList = notificationArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_notification, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Html.fromHtml turns each anchor into a URLSpan. Each one is replaced, and LinkMovementMethod
     * is set so the new spans receive taps at all.
     */
    protected void setLinkOnText(TextView textView) {
        CharSequence textContent = textView.getText();
        // now lets create spannable string from text content
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(textContent);
        // finally create span for every url inside textview and register the span click event
        URLSpan[] urls = strBuilder.getSpans(0, textContent.length(), URLSpan.class);
        for (URLSpan span : urls) {
            detectLinkClick(strBuilder, span);
        }
        textView.setText(strBuilder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The replacement reuses the original span's start, end and flags so it covers exactly the
     * same text. Removing the URLSpan afterwards leaves only the listener callback to handle the
     * tap.
     */
    private void detectLinkClick(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // handle you url clicks here
                String link = span.getURL();
                listener.onLinkClick(link);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Notification notification = notificationArrayList.get(position);

        holder.title.setText(notification.getMessage());

        setLinkclickEvent(holder.title, new HandleLinkClickInsideTextView() {
            @Override
            public void onLinkClicked(String str) {
                listener.onLinkClick(str);
            }
        });

        // Only a visibility reset; the lines further down end every row with titleLink visible and
        // title hidden.
        holder.title.setVisibility(View.VISIBLE);
        holder.titleLink.setVisibility(View.GONE);

        ArrayList<String> links_clean = new ArrayList<>();

        //Obtener links del texto
        String []messageArray = notification.getMessage().replaceAll("[,.:()]"," ").split(" ");

        // Before this split, the characters , . : ( ) become spaces, so "(@agenda#3)." yields the
        // word "@agenda#3". The break keeps one matching word from being added once per token it
        // matches.
        for ( String linkArray : messageArray ) {
            for ( String pubMenu : links ) {
                if ( linkArray.equals(pubMenu) || linkArray.contains(pubMenu+"#") ) {
                    links_clean.add(linkArray);
                    break;
                }
            }
        }

        ArrayList<String> linkUrl = new ArrayList<>();

        // This second split is on spaces only, so an address keeps any trailing punctuation, such
        // as a final period, and the replacement below must find it with that punctuation.
        messageArray = notification.getMessage().split(" ");

        for ( String linkArray : messageArray ) {
            if ( linkArray.startsWith("https://") || linkArray.startsWith("http://") )
                linkUrl.add(linkArray);
        }

        holder.titleLink.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.GONE);

        holder.titleLink.setMovementMethod(LinkMovementMethod.getInstance());
        String message = notification.getMessage();

        //Buscar links
        for ( String link : links_clean ) {
            // Menu tokens are rewritten as absolute URLs under a fixed prefix, and that full URL
            // is what onLinkClick later receives.
            String url = "https://norralix.com/linkMenu/"+link;
            // Pattern.quote keeps characters such as '#' or '.' in the word literal.
            // Matcher.quoteReplacement stops '$' or '\' in the markup from being read as group
            // references.
            String urlString ="<a style=\"text-decoration:blue; \" href=\""+url+"\">"+link+"</a>";
            // Every occurrence of the word that stands alone as it was found is swapped; the markup
            // put in for an earlier word is left as it is.
            message = message.replaceAll("(?<![^ ,.:()])"+Pattern.quote(link)+"(?![^ ,.:()])",
                    Matcher.quoteReplacement("<span style=\"font-size: 16px; \"> "+urlString+" </span>"));
        }

        //Buscar link url
        for ( String link : linkUrl ) {
            String urlString ="<a style=\"text-decoration:blue; \" href=\""+link+"\">"+link+"</a>";
            // An address is only swapped where spaces or the string's ends bound it, which matches
            // how the addresses were split out above.
            message = message.replaceAll("(?<![^ ])"+Pattern.quote(link)+"(?![^ ])",
                    Matcher.quoteReplacement("<span style=\"font-size: 16px; \"> "+urlString+" </span>"));
        }

        holder.titleLink.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        // Must run after setText, because it reads the spans that Html.fromHtml just created on
        // titleLink.
        setLinkOnText(holder.titleLink);

        // A neighbour without a local date counts as another day.
        if ( notification.getDateLocal(mContext) != null ) {
            // The first whitespace-separated part of a "yyyy-MM-dd HH:mm:ss" value is the day, and
            // that part alone is compared with the neighbours.
            String[] date = notification.getDateLocal(mContext).split("\\s+");

            // parseDate returns "" if the date does not parse, leaving the hour text blank.
            holder.hour.setText(parseDate(notification.getDateLocal(mContext)));

            try {
                // If parsing fails, the exception is only printed and the date text is not set for
                // this row.
                holder.date.setText(parseFecha(notification.getDateLocal(mContext)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Only the row directly above is compared, case-insensitively; the first row always
            // shows a header.
            if ( position > 0 ) {
                String[] date_before = Objects.toString(notificationArrayList.get(position - 1).getDateLocal(mContext), "").split("\\s+");
                if (date[0].equalsIgnoreCase(date_before[0]))
                    holder.header.setVisibility(View.GONE);
                else
                    holder.header.setVisibility(View.VISIBLE);
            } else
                holder.header.setVisibility(View.VISIBLE);


            // The separator appears only when the next row falls on the same day; the last row
            // never gets one.
            if ( position != ( notificationArrayList.size() - 1 )  ) {
                String[] date_after = Objects.toString(notificationArrayList.get(position + 1).getDateLocal(mContext), "").split("\\s+");
                if (date[0].equalsIgnoreCase(date_after[0]))
                    holder.separator.setVisibility(View.VISIBLE);
                else
                    holder.separator.setVisibility(View.GONE);
            } else
                holder.separator.setVisibility(View.GONE);
        } else {
            // No day to head or share, and nothing left from a reused holder's last row.
            holder.hour.setText("");
            holder.date.setText("");
            holder.header.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "day <of> month, year", with the month spelled out by SimpleDateFormat in the default
     * locale; unparseable input throws ParseException to the caller.
     */
    private String parseFecha(String fechaInicial) throws ParseException {
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=formatoDelTexto.parse(fechaInicial);
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        return c1.get(Calendar.DAY_OF_MONTH) + " "+mContext.getString(R.string.of)+" "+ new SimpleDateFormat("MMMM").format(c1.getTime())+ ", "+c1.get(Calendar.YEAR);
    }

    /**
     * Subtracts the stored time from the server's current date and reports only the largest whole
     * unit. For example, 90 minutes gives days 0 and hours 1, so time_hour with "1"; 47 hours
     * truncates to days 1; any span of more than 7 days gives time_more.
     */
    private String parseDate(String fechaInicial) {
        String textAgo = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date currentDate = PreferencesApp.getServerDateDate(mContext);
            Date eventDate = sdf.parse(fechaInicial);

            long duration  = currentDate.getTime() - eventDate.getTime();

            int seconds = (int) (duration / 1000) % 60;
            int minutes = (int) ((duration / (1000*60)) % 60);
            int hours   = (int) ((duration / (1000*60*60)) % 24);
            // The divisors fit in an int (86,400,000 milliseconds per day), and integer division
            // truncates toward zero.
            int days   = (int) ((duration / (1000*60*60*24)));

            if ( days == 0 ) {
                if (hours == 0) {
                    if ( minutes < 1 )
                        textAgo = mContext.getString(R.string.time_seconds);
                    else
                        if ( minutes == 1 )
                            textAgo = mContext.getString(R.string.time_minute).replace("$time",String.valueOf(minutes));
                        else
                            textAgo = mContext.getString(R.string.time_minutes).replace("$time",String.valueOf(minutes));
                } else
                    if (hours == 1)
                        textAgo = mContext.getString(R.string.time_hour).replace("$time",String.valueOf(hours));
                    else
                        textAgo = mContext.getString(R.string.time_hours).replace("$time",String.valueOf(hours));

            } else
                if (days == 1)
                    textAgo = mContext.getString(R.string.time_day).replace("$time",String.valueOf(days));
                else
                    if ( days > 7 )
                        textAgo = mContext.getString(R.string.time_more);
                    else
                        textAgo = mContext.getString(R.string.time_days).replace("$time",String.valueOf(days));

        } catch (ParseException e) {
        }

        // Stays "" when the stored date cannot be parsed.
        return textAgo;
    }

    @Override
    public int getItemCount() {
        return notificationArrayList.size();
    }

    /**
     * Finds addresses with the regex, ignoring case in the scheme. It spans each one with an
     * InternalURLSpan that calls clickInterface, then turns off focusability so the row still
     * takes item clicks.
     */
    public static void setLinkclickEvent(TextView tv, final HandleLinkClickInsideTextView clickInterface)
    {
        String text = tv.getText().toString();
        int start = 0;
        int end = 0;

        // A match stops before a space, comma, quote, '>', ']' or ')', and its last character
        // cannot be '.'. So an address written inside parentheses and followed by a period is
        // matched without either.
        Pattern p = Pattern.compile("([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])");
        Matcher m = p.matcher(tv.getText());
        while (m.find())
        {
            start = m.start();
            end = m.end();

            // Each match rebuilds the spannable from the view's current text and sets it back on
            // the view; text is taken before the loop, so substring uses the same content.
            SpannableString spannableString = new SpannableString(tv.getText());
            InternalURLSpan span = new InternalURLSpan();
            span.setText(text.substring(start,end));
            span.setClickInterface(clickInterface);
            spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
        }
        tv.setLinksClickable(true);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setFocusable(false);
    }

    /**
     * onClick reports the stored address text, so setText and setClickInterface must both be
     * called before the span can be tapped.
     */
    public static class InternalURLSpan extends ClickableSpan
    {
        private HandleLinkClickInsideTextView clickInterface;
        private String text;

        public void onClick(View textView)
        {
            getClickInterface().onLinkClicked(getText());
        }

        public void setText(String urlString)
        {
            this.text = urlString;
        }

        public String getText()
        {
            return text;
        }

        public void setClickInterface(HandleLinkClickInsideTextView clickInterface)
        {
            this.clickInterface = clickInterface;
        }

        public HandleLinkClickInsideTextView getClickInterface()
        {
            return clickInterface;
        }
    }

    /**
     * Receives the exact matched address text, not a rewritten URL.
     */
    public interface HandleLinkClickInsideTextView
    {
        void onLinkClicked(String linkClicked);
    }

}
