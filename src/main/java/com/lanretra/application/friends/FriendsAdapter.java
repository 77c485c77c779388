/*
 * Backs a friends list that mixes five kinds of rows: app users (UserJson), Facebook friends
 * (GraphUser), plain String section headers, TextBox descriptions and FacebookBt invite buttons.
 * Callers queue rows through the add methods, which post each add to a Handler tied to the
 * constructing thread, so rows appear in the order those posts run. getItemViewType picks the row
 * kind from the item's runtime class, and getView hands off to one builder per kind, each reusing
 * convertView when one is given. Most clicks are logged to MotionCollector and then posted as
 * events on LanretraEventBus, while the per-friend invite button sends a Facebook notification and
 * counts each success in mInvitedFriends.
 */
package com.lanretra.application.friends;

import android.app.Activity;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.model.GraphUser;
import com.lanretra.android.R;
import com.lanretra.application.common.adapters.CollectionCoverAdapter;
import com.lanretra.application.events.activity_events.ShowCollectionEvent;
import com.lanretra.application.events.activity_events.ShowFragmentEvent;
import com.lanretra.application.events.activity_events.ShowUserEvent;
import com.lanretra.application.events.friends.InviteFacebookFriendEvent;
import com.lanretra.application.helper.sns.LanretraFacebookHelper;
import com.lanretra.application.json.CardJson;
import com.lanretra.application.json.UserJson;
import com.lanretra.custom_view.HorizontalListView;
import com.lanretra.framework.CloudinaryUrl;
import com.lanretra.framework.FacebookWrapper;
import com.lanretra.framework.LanretraEventBus;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.picasso.LanretraPicasso;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.evnetlistener.ListItemOnClickFactory;
import org.cerberus.scenario.MotionVO;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAdapter extends ArrayAdapter<Object>{

    /**
     * View-type ids returned by getItemViewType; ListView requires them to lie in
     * 0..getViewTypeCount()-1, so these five values run from 0 to 4.
     */
    private static final int LANRETRA_USER      = 0;
    private static final int FACEBOOK_FRIEND  = 1;
    private static final int TEXT_HEADER      = 2;
    private static final int TEXT_BOX      = 3;
    private static final int FACEBOOK_BUTTON      = 4;

    /**
     * Row item for a description text; wrapping the String keeps it apart from plain String items,
     * which getItemViewType treats as headers.
     */
    class TextBox{
        final String mText; 
        
        public TextBox(String text){
            mText = text;
        }
    }

    class ShadowFooter{
    }
    
    /**
     * Cover adapters for each user's collection strip, keyed by user id, so a recycled row reuses
     * the adapter built the first time that user was bound instead of adding the collections
     * again.
     */
    private final SparseArray<CollectionCoverAdapter> mAdapters;
    private Activity mActivity;
    private Handler mHandler = null;
    private LanretraFacebookHelper mFacebookHelper = null;
    /**
     * Counts per-friend invite notifications whose send reported success; this class only
     * increments it and never resets it.
     */
    private int mInvitedFriends = 0;
    public int getInvitedFriends() {
    	return mInvitedFriends;
    }
    
    public FriendsAdapter(Activity activity) {
		// The resource id given to ArrayAdapter plays no part in building rows, because getView is
		// overridden and every builder inflates its own layout.
		super(activity, android.R.id.empty);
		mAdapters = new SparseArray<CollectionCoverAdapter>();
		// Handler() binds to the Looper of the thread running the constructor, so construction
		// needs a thread with a Looper, and every queued add later runs on that thread.
		mHandler = new Handler();
		mActivity = activity;
		mFacebookHelper = new LanretraFacebookHelper(activity);
	}

    @Override
    public int getViewTypeCount() {
    	// Must equal the number of distinct values getItemViewType can return, so that ListView
    	// keeps a separate recycle pool for each row kind.
    	return 5;
    }
    
    @Override
	public int getItemViewType(int position) {
    	// Dispatch follows the item's runtime class, so a GraphUser item yields 1 and a TextBox
    	// yields 3; check order matters only if one object matched two of these types.
    	Object item =  getItem(position);
    	
		if(item instanceof UserJson){
    		return LANRETRA_USER; 
    	}else if(item instanceof String){
    		return TEXT_HEADER;
    	}else if(item instanceof GraphUser){
    		return FACEBOOK_FRIEND;
    	}else if(item instanceof TextBox){
    		return TEXT_BOX;
    	}else if(item instanceof FacebookBt){
    		return FACEBOOK_BUTTON;
    	}
    	
    	//TODO should not reach here
		return FACEBOOK_BUTTON;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// ListView recycles by view type, so each builder receives a convertView that was inflated
		// for the same kind of row, and the lookups inside the builders match its layout.
		switch (getItemViewType(position)) {
		case LANRETRA_USER:
			return getLanretraUserView(position, convertView);
		case FACEBOOK_FRIEND:
			return getFacebookFriendView(position, convertView);
		case TEXT_HEADER:
			return getTextHeader(position, convertView);
		case TEXT_BOX:
			return getTextBox(position, convertView);
		case FACEBOOK_BUTTON:
			return getFacebookButton(position, convertView);
		default:
			return convertView;
		}
	}

	/**
	 * Row item for the Facebook invite button; mTitle becomes the button's text.
	 */
	class FacebookBt {
		final String mTitle;

		public FacebookBt(String text) {
			mTitle = text;
		}
	}
	/**
	 * Builds the invite button row; a click logs the motion and posts an InviteFacebookFriendEvent
	 * to whoever listens on the bus.
	 */
	private View getFacebookButton(int position, View convertView) {
		if(convertView == null){
    		convertView = LayoutInflater.from(getContext()).inflate(R.layout.find_friend_facebook, null);  
    	}

    	FacebookBt facebookBt = (FacebookBt)getItem(position);

    	Button button = LanretraViewTager.findViewByIdInTag(convertView, R.id.facebook_bt);
    	button.setText(facebookBt.mTitle);
    	// The listener is set again on every bind, so a recycled row never keeps a handler from an
    	// earlier position.
    	button.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// record the click for the motion collector
				System.out.println("d");
				try {
					// Logs the clicked view's resource entry name. getResourceEntryName throws
					// when the view has no id resource; the catch then logs the visible text
					// instead, but only for TextViews.
					MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
							getClass().getName(), "Click", "",
							v.getResources().getResourceEntryName(v.getId())));
				} catch (Exception e) {
					if (v instanceof TextView) {
						MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
								getClass().getName(), "TextClick",
								((TextView) v).getText().toString(), ""));
					}
				}
				System.out.println("d");
				LanretraEventBus.getInstance().post(new InviteFacebookFriendEvent());			
			}
		}));
		return convertView;
	}

	/**
	 * Builds a Facebook friend row with photo, name and an invite button that sends a Facebook
	 * notification to that friend's id.
	 */
	private View getFacebookFriendView(int position, View convertView) {
		final GraphUser user = (GraphUser) getItem(position);
    	if(convertView == null){
    		convertView = LayoutInflater.from(getContext()).inflate(R.layout.find_friend_invite_item, null);
    	}
    	
    	ImageView thumbnail = LanretraViewTager.findViewByIdInTag(convertView, R.id.thumbnail);
    	TextView name = LanretraViewTager.findViewByIdInTag(convertView, R.id.facebook_name);
    	Button inviteFriend = LanretraViewTager.findViewByIdInTag(convertView, R.id.user_invite_friend_button);
    	View content = LanretraViewTager.findViewByIdInTag(convertView, R.id.invite_friend_content);
    	// The anonymous listener captures the final user, and it is replaced on each bind, so a
    	// recycled row sends to the friend now shown at its position.
    	inviteFriend.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// record the click for the motion collector
				System.out.println("d");
				try {
					MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
							getClass().getName(), "Click", "",
							v.getResources().getResourceEntryName(v.getId())));
				} catch (Exception e) {
					if (v instanceof TextView) {
						MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
								getClass().getName(), "TextClick",
								((TextView) v).getText().toString(), ""));
					}
				}
				System.out.println("d");
				sendNoti();				
			}

	    	private void sendNoti() {
	    		mFacebookHelper.sendNoti(user.getId(), mActivity.getString(R.string.facebook_invite_friend_message), new FacebookWrapper.OnNotificationSendListener() {
	    			
	    			@Override
	    			public void onSendSuccess() {
	    				// Runs only on success; errors and cancellations leave the count
	    				// unchanged.
	    				++mInvitedFriends;
	    			}
	    			
	    			@Override
	    			public void onSendError(String error, String errorCode) {
	    			}
	    			
	    			@Override
	    			public void onSendCancelled() {
	    			}
	    		});
	    	}


		}));


    	// Reads picture.data.url from the Graph user; on a JSONException img stays null and is
    	// still passed on to CloudinaryUrl and Picasso.
    	JSONObject picture = (JSONObject) user.getProperty("picture");
		JSONObject pictureData;
		String img = null;
		try {
			pictureData = picture.getJSONObject("data");
			img = pictureData.getString("url");
		} catch (JSONException e) {
		}

		ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
        // Requests an image sized to the thumbnail's layout width and height.
        img = CloudinaryUrl.getHighQualityUrl(img, layoutParams.width, layoutParams.height);
        LanretraPicasso.with(getContext())
        			 .load(img, R.drawable.grey_hex_f0_drawable)
        			 .into(thumbnail);
    	name.setText(user.getName());

    	// The last row of the whole list gets the bottom padding and the drop-shadow box, and
    	// every other row gets zero padding and the divider box; both branches must set these
    	// values because a recycled view keeps whatever it had. With 10 items, only position 9
    	// takes the first branch.
    	if(position == getCount() - 1){
    		int bottomPadding = getContext().getResources().getDimensionPixelSize(R.dimen.sign_up_process_follow_friend_item_layout_margin_bottom);
    		convertView.setPadding(convertView.getPaddingLeft(), 
						    	   convertView.getPaddingTop(), 
						    	   convertView.getPaddingRight(), 
						    	   bottomPadding);

    		content.setBackgroundResource(R.drawable.ad_fb_invite_box_dropshadow);
    	}else{
    		convertView.setPadding(convertView.getPaddingLeft(), 
			    			       convertView.getPaddingTop(), 
			    			       convertView.getPaddingRight(), 
			    			       0);

    		
    		content.setBackgroundResource(R.drawable.ad_fb_invite_box_with_divider);
    	}
		return convertView;
	}

	/**
	 * Builds a description row from the TextBox item's mText.
	 */
	private View getTextBox(int position, View convertView) {
		if(convertView == null){
    		convertView = LayoutInflater.from(getContext()).inflate(R.layout.empty_header_text_box, null);
    	}

    	TextBox item = (TextBox) getItem(position);

    	TextView desc = LanretraViewTager.findViewByIdInTag(convertView, R.id.description);
    	desc.setText(item.mText);

		return convertView;
	}

	private View getTextHeader(int position, View convertView) {
		if(convertView == null){
    		convertView = LayoutInflater.from(getContext()).inflate(R.layout.find_friend_textheader, null);
    	}
    	// The header layout's root must itself be a TextView, because the whole inflated view is
    	// cast.
    	String header = (String) getItem(position);

    	((TextView)convertView).setText(header);


		return convertView;
	}

	/**
	 * Builds an app user row with profile image, names, curated collection count and a horizontal
	 * strip of collection covers.
	 */
	private View getLanretraUserView(int position, View convertView) {
		if(convertView == null){
    		convertView = LayoutInflater.from(getContext()).inflate(R.layout.find_friend_witout_follow_item, null);
    	}
    	
    	UserJson item = (UserJson) getItem(position);

    	if(item == null){
    		return convertView;
    	}
    	
    	ImageView profile_image = LanretraViewTager.findViewByIdInTag(convertView, R.id.user_header_profile);
    	TextView facebook_username = LanretraViewTager.findViewByIdInTag(convertView, R.id.user_header_facebook_name);
    	TextView username = LanretraViewTager.findViewByIdInTag(convertView, R.id.user_header_name);
    	TextView collection_count = LanretraViewTager.findViewByIdInTag(convertView, R.id.user_header_curated_collection);
    	HorizontalListView collections =  LanretraViewTager.findViewByIdInTag(convertView, R.id.user_header_collections);
    	
    	//set listener
    	convertView.setTag(R.id.username, item.username);
    	// Username and id are stored as tags on the row and on the profile image, so the click
    	// handlers read the current user from the clicked view instead of capturing it.
    	convertView.setTag(R.id.user_id, item.id);
    	convertView.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// record the click for the motion collector
				System.out.println("d");
				try {
					MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
							getClass().getName(), "Click", "",
							v.getResources().getResourceEntryName(v.getId())));
				} catch (Exception e) {
					if (v instanceof TextView) {
						MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
								getClass().getName(), "TextClick",
								((TextView) v).getText().toString(), ""));
					}
				}
				System.out.println("d");

				String username = (String) v.getTag(R.id.username);
				// Unboxes the Integer tag that was set on the same view during every bind.
				int userId = (Integer) v.getTag(R.id.user_id);
				LanretraEventBus.getInstance().post(new ShowUserEvent(userId, username, ShowFragmentEvent.Type.ADD));	
				
			}
		}));
    	
    	profile_image.setTag(R.id.username, item.username);
    	profile_image.setTag(R.id.user_id, item.id);
    	profile_image.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// record the click for the motion collector
				System.out.println("d");
				try {
					MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
							getClass().getName(), "Click", "",
							v.getResources().getResourceEntryName(v.getId())));
				} catch (Exception e) {
					if (v instanceof TextView) {
						MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
								getClass().getName(), "TextClick",
								((TextView) v).getText().toString(), ""));
					}
				}
				System.out.println("d");
				
				String username = (String) v.getTag(R.id.username);
				int userId = (Integer) v.getTag(R.id.user_id);
				LanretraEventBus.getInstance().post(new ShowUserEvent(userId, username, ShowFragmentEvent.Type.ADD));		
				
			}
		}));
    	
    	
        String img = item.profile_image_138;
        ViewGroup.LayoutParams layoutParams = profile_image.getLayoutParams();
        img = CloudinaryUrl.getMidQualityUrl(img, layoutParams.width, layoutParams.height);
        LanretraPicasso.with(getContext())
        			 .load(img, R.drawable.grey_hex_f0_drawable)
        			 .into(profile_image);
        
        // Shows the Facebook name in parentheses, or the Lanretra username when it is null or empty,
        // e.g. "(jane)".
        if(item.facebook_username != null  && item.facebook_username.length() > 0){
        	facebook_username.setText("(" +  item.facebook_username + ")");
        } else {
        	facebook_username.setText("(" +  item.username + ")");
        }
        
        username.setText(item.username); 

        // Fills the format placeholder of the curated_d_collections string with
        // item.collections_count.
        collection_count.setText(String.format(getContext().getResources().getString(R.string.curated_d_collections), item.collections_count));
        
        // The cover adapter is built and filled only the first time a user id is seen. Later binds
        // reuse it from mAdapters, so its covers stay those of that first item.collections.
        CollectionCoverAdapter adapter = mAdapters.get(item.id);
        if(adapter == null){
        	adapter = new CollectionCoverAdapter(getContext(), new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// record the click for the motion collector
    				System.out.println("d");
    				try {
    					MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
    							getClass().getName(), "Click", "",
    							v.getResources().getResourceEntryName(v.getId())));
    				} catch (Exception e) {
    					if (v instanceof TextView) {
    						MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
    								getClass().getName(), "TextClick",
    								((TextView) v).getText().toString(), ""));
    					}
    				}
    				System.out.println("d");

    				// Reads the collection id and title from tags on the clicked cover view and
    				// opens that collection as an added fragment.
    				int collectionId = (Integer) v.getTag(R.id.collection_id);
    				String collectionTitle = (String) v.getTag(R.id.collection_title);
    				LanretraEventBus.getInstance().post(new ShowCollectionEvent(collectionId, collectionTitle, ShowFragmentEvent.Type.ADD));	
    				
    			}
    		});
        	
        	for(CardJson.SimpleCollection collection : item.collections){
        		adapter.add(collection);
        	}
        	
        	mAdapters.put(item.id, adapter);
        }
        
        // Each bind attaches the cached adapter, so a recycled strip switches to the covers of the
        // user now shown.
        collections.setAdapter(adapter);
                
		return convertView;
	}

	/**
	 * Posts the add to mHandler's thread instead of adding directly; the row appears once the post
	 * runs, not when this method returns.
	 */
	public void addLanretraUser(final UserJson item) {
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				add(item);
		    	
			}
		});
	}

	/**
	 * A plain String item becomes a header row, as chosen in getItemViewType.
	 */
	public void addTextHeader(final String header) {
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				add(header);
			}
		});
	}

	/**
	 * Wraps the text in a TextBox so that it renders as a description rather than a header.
	 */
	public void addTextBox(final String text) {
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
		    	add(new TextBox(text));				
			}
		});
	}

	/**
	 * Queued like the other adds, so rows keep the order in which the calls were made.
	 */
	public void addFacebookFriend(final GraphUser item) {
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				add(item);
			}
		});
	}


	
	/**
	 * The FacebookBt is created on the caller's thread; only the add is deferred to mHandler.
	 */
	public void addFacebookButton(String text) {
		final FacebookBt item = new FacebookBt(text);
		
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				add(item);
			}
		});
	}
}
