/*
 * Builds the share dialog for a card and sends the card to the app the user picks.
 * onShareButtonClicked inflates the layout, wraps it in a dialog and fills a grid of share
 * targets, most recently used first. Picking one builds an intent, routes it through shareCard and
 * closes the dialog. shareCard branches on the target's package name: three targets get handlers
 * that build their own text or link, and any other target gets the card's web URL with a
 * share-source query tag in EXTRA_TEXT. Card data is read from LanretraProvider by id at share
 * time.
 */
package com.lanretra.application.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.widget.VingleActivitySortHelper;
import com.lanretra.android.R;
import com.lanretra.application.common.LanretraUrl;
import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.helper.ShareHelper;
import com.lanretra.application.helper.LanretraGoogleAnalyticsHelper;
import com.lanretra.application.json.CardJson;
import com.lanretra.application.json.ResourcesJson;
import com.lanretra.framework.CloudinaryUrl;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;
import org.holoeverywhere.app.AlertDialog;

public class CardShareHelper {
    private final Activity mActivity;
    private final int mCardId;

    public CardShareHelper(Activity activity, int cardId) {
        mActivity = activity;
        mCardId = cardId;
    }

    private AlertDialog createShareDialog(View shareView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.abs__shareactionprovider_share_with);
        builder.setView(shareView);
        return builder.create();
    }

    private String getAppUri() {
        return new LanretraUrl(LanretraUrl.Type.CARD, mCardId).getAppUri().toString();
    }

    /**
     * Sorts the list in place, most recently used targets first; see ShareComparator.
     */
    private List<ResolveInfo> getSortedResolveInfoList() {
        final List<ResolveInfo> resolveInfoList = ShareHelper.getResolveInfoList(mActivity);
        Collections.sort(resolveInfoList, new ShareComparator(mActivity));
        return resolveInfoList;
    }

    /**
     * Any failure, such as a missing resource id, yields an empty string so the share can still go
     * ahead.
     */
    private String getStringWithoutException(int resId) {
        try {
            return mActivity.getString(resId);
        } catch (Exception e) {
            return "";
        }
    }

    private String getWebUrl() {
        return new LanretraUrl(LanretraUrl.Type.CARD, mCardId).getWebUrl().toString();
    }

    private boolean handleFacebookShare(Intent intent) {
        sendGAEvent(LanretraGoogleAnalyticsHelper.EventName.CardShareFacebook);
        String url = getWebUrl() + "?shsrc=fb";
        return ShareHelper.handleFacebookShare(mActivity, intent, url);
    }

    /**
     * Attaches an image where possible. A type 1001 first resource supplies its url. A type 1002
     * resource supplies its thumbnail_url with a fixed 640x480 size. Otherwise imageUrl stays null
     * and the size stays 0x0. Card fields are read directly, so the card must be present.
     */
    private boolean handleKakaoShare() {
        sendGAEvent(LanretraGoogleAnalyticsHelper.EventName.CardShareKakaoTalk);
        CardJson card = LanretraProvider.getCard(mCardId);
        String summary = ShareHelper.buildSummarizedContentText(card.title, card.content);
        String url = getWebUrl() + "?shsrc=ka";
        String appUri = getAppUri();
        String appName = getStringWithoutException(R.string.app_name);
        String imageUrl = null;
        int imageWidth = 0;
        int imageHeight = 0;
        if (card.resources != null && card.resources.length > 0) {
            ResourcesJson resource = card.resources[0];
            if (resource.getType() == 1001) {
                imageUrl = resource.url;
                // GIF -> JPG
                if (imageUrl != null && imageUrl.endsWith(".gif")) {
                    // lastIndexOf replaces only the final extension: a.gif becomes a.jpg.
                    imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf(".gif")) + ".jpg";
                }
                CloudinaryUrl cloudinaryUrl = new CloudinaryUrl(imageUrl);
                // A size parsed from the URL takes precedence; the resource's own dimensions fill
                // in below.
                if (cloudinaryUrl.isCloudinaryUrl()) {
                    imageWidth = cloudinaryUrl.getWidth();
                    imageHeight = cloudinaryUrl.getHeight();
                }
                // If both sides are zero, the resource size is used as is. If one side is zero, it
                // is derived from the resource's aspect ratio, multiplying before dividing in
                // integer math. Example: URL width 400, height 0 and a resource of 800x600 give
                // 400 * 600 / 800 = 300.
                if (imageHeight == 0 && imageWidth == 0) {
                    imageWidth = resource.width;
                    imageHeight = resource.height;
                } else if (imageWidth == 0) {
                    imageWidth = imageHeight * resource.width / resource.height;
                } else if (imageHeight == 0) {
                    imageHeight = imageWidth * resource.height / resource.width;
                }
            } else if (resource.getType() == 1002) {
                imageUrl = resource.thumbnail_url;
                imageWidth = 640;
                imageHeight = 480;
            }
        }

        // When the richer share reports failure, this falls back to a call that passes the URL,
        // app name and title but no image.
        if (ShareHelper.handleKakaoShare(mActivity, imageUrl, imageWidth, imageHeight, url, appUri, summary)) {
            return true;
        }

        // old style
        return ShareHelper.handleKakaoShareOld(mActivity, url, appName, card.title);
    }

    /**
     * The text is the card title plus a space when the title is non-empty, then the web URL, then
     * a fixed via mention.
     */
    private boolean handleTwitterShare(Intent intent) {
        sendGAEvent(LanretraGoogleAnalyticsHelper.EventName.CardShareTwitter);
        String url = getWebUrl();
        String title = "";
        CardJson card = LanretraProvider.getCard(mCardId);
        if (!TextUtils.isEmpty(card.title)) {
            title = card.title + " ";
        }
        title += url + " via @vinglenet";
        return ShareHelper.handleTwitterShare(mActivity, intent, title);
    }

    /**
     * One adapter feeds both the grid and the see-all link, so expanding it through the link shows
     * more targets in the same grid.
     */
    private void initShareContents(View shareView, final AlertDialog dialog) {
        CardResourceExpandingShareAdapter adapter = new CardResourceExpandingShareAdapter(mActivity,
                getSortedResolveInfoList());
        initShareGridView(shareView, dialog, adapter);
        initShareSeeAllView(shareView, adapter);
    }

    private void initShareGridView(View shareView, final AlertDialog dialog,
            CardResourceExpandingShareAdapter shareAdapter) {
        GridView gridView = (GridView) shareView.findViewById(R.id.share_grid);
        gridView.setAdapter(shareAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// AOP event
				MotionCollector
						.getInstance()
						.putMotion(
								new MotionVO(System.currentTimeMillis(), this
										.getClass().getName(), "ListClick",
										String.valueOf(position + "," + id + view.getId()), parent.getResources()
												.getResourceEntryName(parent.getId())));
				// AOP end
                ResolveInfo resolveInfo = (ResolveInfo) parent.getItemAtPosition(position);
                // shareCard reads the intent's component package, so the intent built here must
                // name a component.
                Intent intent = ShareHelper.makeShareIntentFromResolveInfo(resolveInfo);
                shareCard(intent);
                dialog.dismiss();
                // Records the pick with the sort helper, whose share times ShareComparator reads
                // the next time the dialog opens.
                VingleActivitySortHelper.share(view.getContext(), resolveInfo.activityInfo.packageName);
            }
        });
    }

    private void initShareSeeAllView(View shareView, final CardResourceExpandingShareAdapter adapter) {
        TextView seeAllView = (TextView) shareView.findViewById(R.id.share_see_all);
        // Hidden when the adapter reports too few targets to need a preview. Otherwise, a click
        // expands the list and then hides the link.
        if (!adapter.hasEnoughPreviewCount()) {
            seeAllView.setVisibility(View.GONE);
        }
        seeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				System.out.println("d");
				// AOP event
				try {
					MotionCollector.getInstance().putMotion(
							new MotionVO(System.currentTimeMillis(), this
									.getClass().getName(), "Click", "", view
									.getResources().getResourceEntryName(
											view.getId())));
				} catch (Exception e) {
					if (view instanceof TextView) {
						MotionCollector
								.getInstance()
								.putMotion(
										new MotionVO(System.currentTimeMillis(),
												this.getClass().getName(),
												"TextClick", ((TextView) view)
														.getText().toString(),
												""));
					}
				}
				// AOP end
				System.out.println("d");
                adapter.seeAllItems();
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each of the three custom share handlers logs through here with the same category and action
     * and a value of 0.
     */
    private void sendGAEvent(LanretraGoogleAnalyticsHelper.EventName eventName) {
        LanretraGoogleAnalyticsHelper.sendEvent(LanretraGoogleAnalyticsHelper.EventCategory.AndroidUserAction,
                LanretraGoogleAnalyticsHelper.EventAction.ButtonPressOneTime, eventName, 0L);
    }

    public void onShareButtonClicked() {
        View shareView = LayoutInflater.from(mActivity).inflate(R.layout.card_show_expanded_resource_share_layout, null);
        final AlertDialog dialog = createShareDialog(shareView);
        initShareContents(shareView, dialog);
        dialog.show();
    }

    /**
     * Returns the handler's result for the three custom targets and true for the plain send.
     * getComponent() is dereferenced without a check, so the intent must be explicit.
     */
    public boolean shareCard(Intent shareIntent) {
        String packagename = shareIntent.getComponent().getPackageName();
        VingleActivitySortHelper.share(mActivity, packagename);
        String url = getWebUrl();
        // Checked in order with contains, so a package name holding the string anywhere matches.
        if (packagename.contains("com.kakao.talk")) {
            return handleKakaoShare();
        } else if (packagename.contains("com.facebook.katana")) {
            return handleFacebookShare(shareIntent);
        } else if (packagename.contains("com.twitter.android")) {
            return handleTwitterShare(shareIntent);
        } else {
            String shareSource;
            if (packagename.contains("com.kakao.story")) {
                shareSource = "?shsrc=ks";
            } else {
                shareSource = "?shsrc=v";
            }
            // Other targets receive only the URL plus a tag: ?shsrc=ks for the package checked
            // just above, ?shsrc=v for everything else.
            shareIntent.putExtra(Intent.EXTRA_TEXT, url + shareSource);
            mActivity.startActivity(shareIntent);
        }
        return true;
    }

    /**
     * Orders targets by last share time, newest first. If the context has been collected, or the
     * times are equal, it returns 0. Collections.sort is stable, so such entries keep
     * ShareHelper's order. The WeakReference means the comparator never holds the activity
     * strongly.
     */
    private static class ShareComparator implements Comparator<ResolveInfo> {
        private WeakReference<Context> mContextRef;

        public ShareComparator(Context context) {
            mContextRef = new WeakReference<Context>(context);
        }

        @Override
        public int compare(ResolveInfo lhs, ResolveInfo rhs) {
            Context context = mContextRef.get();
            if (context != null) {
                long whenL = VingleActivitySortHelper.whenShared(context, lhs.activityInfo.packageName);
                long whenR = VingleActivitySortHelper.whenShared(context, rhs.activityInfo.packageName);
                // Example: whenL 500 and whenR 200 return -1, so lhs sorts first.
                if (whenL > whenR) {
                    return -1;
                } else if (whenL < whenR) {
                    return 1;
                }
            }
            return 0;
        }
    }
}
