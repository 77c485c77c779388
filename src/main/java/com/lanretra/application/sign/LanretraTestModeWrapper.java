/*
 * Inflates a developer test panel from a ViewStub and wires its buttons. One button toggles an
 * analytics-toast preference, four switch the stored server mode and reload the connected-server
 * preference, and three post a notification whose tap opens an interest, collection or card link.
 * Every click handler first records a motion event with MotionCollector and then runs its action.
 * Notifications go through pushNotification, which derives the text and title from a numeric tag
 * and posts them under one fixed id, so each new test notification replaces the previous one. The
 * class holds no state; everything is static.
 */
package com.lanretra.application.sign;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.common.LanretraUrl;
import com.lanretra.application.data_provider.LanretraInstanceData;
import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.custom_view.LanretraToast;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;

public class LanretraTestModeWrapper {


    /**
     * The argument must be the ViewStub itself, or the cast fails. A ViewStub can be inflated only
     * once because it removes itself from its parent, so a second call on the same stub fails.
     */
    public static void initTestLayout(View rootView) {
        View testLayout = ((ViewStub) rootView).inflate();
        // Forces the inner test_layout view visible whatever visibility the inflated layout gives
        // it.
        testLayout.findViewById(R.id.test_layout).setVisibility(View.VISIBLE);
        Button setAnalyticsTestFlag = (Button) testLayout.findViewById(R.id.test_analytics_toast);
        setAnalyticsTestFlag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("d");
                // Records the click under the view's resource entry name, with the anonymous
                // listener's class name (not the wrapper's) as the source. The motion is recorded
                // before the button's own action runs.
                try {
                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                            this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())));
                } catch (Exception e) {
                    // If the name lookup throws, for example when the view has no id, the click is
                    // recorded as "TextClick" with the visible text instead. Button extends
                    // TextView, so this fallback applies to every button here.
                    if (v instanceof TextView) {
                        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                                this.getClass().getName(), "TextClick", ((TextView) v).getText().toString(), ""));
                    }
                }

                System.out.println("d");

                // The boolean returned by the toggle is shown unchanged, for example "Show
                // Analytics Toast : true".
                boolean showOn = LanretraPreference.toggleAnalyticsToast(v.getContext());
                LanretraToast.show(v.getContext(), "Show Analytics Toast : " + showOn);
            }
        });

        // Each mode button repeats the same motion logging and then performs the same three steps
        // with a different mode constant and toast label.
        Button test_balmbees = (Button) testLayout.findViewById(R.id.test_balmbees);
        test_balmbees.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("d");
                try {
                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                            this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())));
                } catch (Exception e) {
                    if (v instanceof TextView) {
                        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                                this.getClass().getName(), "TextClick", ((TextView) v).getText().toString(), ""));
                    }
                }
                System.out.println("d");
                // Modes 0 to 3 map to the Balmbees, Lanretra, Fantagram and Local buttons. The
                // reload runs after setMode, so it reads the value just stored.
                LanretraPreference.setMode(v.getContext(), LanretraPreference.MODE_BALMBEES);
                LanretraInstanceData.loadCurrentConnectedServerPreference(v.getContext());
                LanretraToast.show(v.getContext(), "Balmbees");
            }
        });
        Button test_lanretra = (Button) testLayout.findViewById(R.id.test_lanretra);
        test_lanretra.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("d");
                try {
                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                            this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())));
                } catch (Exception e) {
                    if (v instanceof TextView) {
                        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                                this.getClass().getName(), "TextClick", ((TextView) v).getText().toString(), ""));
                    }
                }
                System.out.println("d");
                // Same sequence as the Balmbees button: store the mode, reload from preferences,
                // then confirm with a toast.
                LanretraPreference.setMode(v.getContext(), LanretraPreference.MODE_LANRETRA);
                LanretraInstanceData.loadCurrentConnectedServerPreference(v.getContext());
                LanretraToast.show(v.getContext(), "Lanretra");
            }
        });
        Button test_fantagram = (Button) testLayout.findViewById(R.id.test_fantagram);
        test_fantagram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("d");
                try {
                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                            this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())));
                } catch (Exception e) {
                    if (v instanceof TextView) {
                        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                                this.getClass().getName(), "TextClick", ((TextView) v).getText().toString(), ""));
                    }
                }
                System.out.println("d");
                // Fantagram mode, following the same store-then-reload order.
                LanretraPreference.setMode(v.getContext(), LanretraPreference.MODE_FANTAGRAM);
                LanretraInstanceData.loadCurrentConnectedServerPreference(v.getContext());
                LanretraToast.show(v.getContext(), "Fantagram");
            }
        });
        Button test_local = (Button) testLayout.findViewById(R.id.test_local);
        test_local.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("d");
                try {
                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                            this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())));
                } catch (Exception e) {
                    if (v instanceof TextView) {
                        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                                this.getClass().getName(), "TextClick", ((TextView) v).getText().toString(), ""));
                    }
                }
                System.out.println("d");
                // Local mode, following the same store-then-reload order.
                LanretraPreference.setMode(v.getContext(), LanretraPreference.MODE_LOCAL);
                LanretraInstanceData.loadCurrentConnectedServerPreference(v.getContext());
                LanretraToast.show(v.getContext(), "Local");
            }
        });

        // Each notification button builds a LanretraUrl from a type and a fixed id, wraps its
        // intent, and posts it through pushNotification.
        Button testInterestNotification = (Button) testLayout.findViewById(R.id.test_interest_notification);
        testInterestNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("d");
                try {
                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                            this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())));
                } catch (Exception e) {
                    if (v instanceof TextView) {
                        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                                this.getClass().getName(), "TextClick", ((TextView) v).getText().toString(), ""));
                    }
                }

                System.out.println("d");
                LanretraUrl url = new LanretraUrl(LanretraUrl.Type.INTEREST, 545);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent but
                // replaces its extras. FLAG_ONE_SHOT lets the notification tap fire it only once.
                PendingIntent contentIntent = PendingIntent.getActivity(v.getContext(), 0, url.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                // Tag "1" selects case 1 in pushNotification. The text becomes "Jump to Interest
                // Test Notificatiion" and the title "1 new notification".
                pushNotification(v.getContext(), "1", "Jump to Interest", "Test Notificatiion", contentIntent);
            }
        });


        Button testCollectionNotification = (Button) testLayout.findViewById(R.id.test_collection_notification);
        testCollectionNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("d");
                try {
                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                            this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())));
                } catch (Exception e) {
                    if (v instanceof TextView) {
                        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                                this.getClass().getName(), "TextClick", ((TextView) v).getText().toString(), ""));
                    }
                }
                System.out.println("d");

                // Same flow as the interest button, but with the COLLECTION link type.
                LanretraUrl url = new LanretraUrl(LanretraUrl.Type.COLLECTION, 393966);
                PendingIntent contentIntent = PendingIntent.getActivity(v.getContext(), 0, url.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                pushNotification(v.getContext(), "1", "Jump to Collection", "Test Notificatiion", contentIntent);
            }
        });

        Button test_card_notification = (Button) testLayout.findViewById(R.id.test_card_notification);
        test_card_notification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("d");
                try {
                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                            this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())));
                } catch (Exception e) {
                    if (v instanceof TextView) {
                        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                                this.getClass().getName(), "TextClick", ((TextView) v).getText().toString(), ""));
                    }
                }
                System.out.println("d");

                // Same flow with the CARD link type. The resulting title is again "1 new
                // notification" because the tag is "1".
                LanretraUrl url = new LanretraUrl(LanretraUrl.Type.CARD, 278900);
                PendingIntent contentIntent = PendingIntent.getActivity(v.getContext(), 0, url.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                pushNotification(v.getContext(), "1", "Jump to CARD", "Test Notificatiion", contentIntent);
            }
        });
    }


    /**
     * Turns a numeric tag and two message parts into a notification and posts it. The tag decides
     * the title wording, the badge number and whether the device vibrates.
     */
    private static void pushNotification(Context context, String tag, String shortMessage, String message, PendingIntent contentIntent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());

        String title = "";
        String push;

        int tagInt = 0;

        try {
            // A tag that is not an integer falls back to 0, the same as an explicit "0".
            tagInt = Integer.parseInt(tag);
        } catch (Exception e) {
            // Tag 0 therefore covers both "0" and unparseable input such as "x".
            tagInt = 0;
        }

        switch (tagInt) {
            case 0:
                push = message;
                title = shortMessage;
                // Standard Android vibration pattern: start after 0 ms, vibrate 200 ms, pause 200
                // ms, vibrate 200 ms. Only tag 0 vibrates.
                builder.setVibrate(new long[]{0, 200, 200, 200});
                break;

            // With tag 0, only message is shown and shortMessage becomes the title. Every other
            // tag joins both parts into the text.
            case 1:
                push = shortMessage + " " + message;
                title = tag + " new notification";
                break;

            default:
                push = shortMessage + " " + message;
                // Any other integer uses the plural, for example tag "3" gives the title "3 new
                // notifications". Negative numbers also land here.
                title = tag + " new notifications";
                break;
        }


        builder.setTicker(push);
        builder.setContentText(push);
        builder.setContentTitle(title);
        // The parsed tag doubles as the notification count, so tag 0 (including an unparseable
        // tag) sets 0.
        builder.setNumber(tagInt);

        // False lets the notification alert again every time it is reposted under the same id.
        builder.setOnlyAlertOnce(false);

        // Tapping the notification dismisses it as well as firing contentIntent.
        builder.setAutoCancel(true);

        // Both icons are set only on API level 11 (Honeycomb) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder.setSmallIcon(R.drawable.ad_status_bar_icon);

            Drawable largeIcon = context.getResources().getDrawable(R.drawable.lanretra_app_icon);

            // Only a bitmap-backed drawable can supply the Bitmap that setLargeIcon needs; any
            // other drawable type leaves the large icon unset.
            if (largeIcon instanceof BitmapDrawable) {
                builder.setLargeIcon(((BitmapDrawable) largeIcon).getBitmap());
            }
        }


        builder.setContentIntent(contentIntent);

        // The id is fixed and no tag is passed to notify, so every call replaces the previous test
        // notification rather than stacking a new one.
        nm.notify(R.id.notification, builder.build());

    }

}
