/*
 * Shows one complaint case loaded from the local database and lets the user act on it: add notes,
 * call or email the guest, send initial and closing emails, assign, pick up, change status, update
 * guest details and resend the closing email. GetDataTask fills the shared fields complaint,
 * statusName, pcValue and colorCode, and its onPostExecute draws the header, notes, HTML body,
 * attachments and footer state from them. Actions open dialogs or child screens, and their answers
 * come back through onActivityResult. There a JSON body is built and posted with SubmitDataTask,
 * and a successful post calls the base class syncData with a message.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.activities.CloseCasePrerequisiteActivity;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.handlers.GetAttachmentHandler;
import com.welvozo.workpulse.model.Complaint;
import com.welvozo.workpulse.model.GetAttachmentResponse;
import com.welvozo.workpulse.model.Notes;
import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.preference.RememberPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.AnalyticsUtil;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.DateService;
import com.welvozo.workpulse.util.NetworkDetector;
import com.welvozo.workpulse.util.ServerConnection;
import com.welvozo.workpulse.views.GalleryView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs in one of two modes chosen from the starting extras. In list mode, IDs and index pick the
 * case and the up and down arrows step through the list. In push mode (fromGCM), caseId picks the
 * case and the arrows are hidden. Footer and dialog actions read the complaint field, so they
 * expect a case to have been loaded first.
 */
public class ComplaintDetailsActivity extends BaseActivity1 implements OnClickListener {

	private LinearLayout more;
	private LinearLayout addNotes;
	private LinearLayout contactGuest;
	private LinearLayout initialResolution;
	private LinearLayout finalResolution;
	private TextView addNotesText1;
	private TextView addNotesText2;
	private TextView contactGuestTex1;
	private TextView contactGuestTex2;
	private TextView initialResolutionText1;
	private TextView initialResolutionText2;
	private TextView finalResolutionText1;
	private TextView finalResolutionText2;
	private ImageView moreImage;
	private TextView statusText;
	private TextView title;
	private TextView time;
	private TextView name;
	private ImageView up;
	private ImageView down;
	/**
	 * Position of the shown case in IDs; the arrow handlers only move it while it stays between 0
	 * and IDs.size() - 1.
	 */
	private int index;
	/**
	 * Case ids passed by the opening list in list mode; it is not set in push mode.
	 */
	private ArrayList<String> IDs;
	private Button statusButton;
	private ImageView icon;
	private TextView pc;
	private TextView pcase;

	private float alpha = 0.5f;
	/**
	 * Status name of the loaded case, overwritten by GetDataTask. It is returned to the caller,
	 * passed to the compose and change-status screens, and compared with Constant.STATUS_CLOSE to
	 * hide actions.
	 */
	private String statusName = "Closed";
	private String pcValue;
	private String colorCode;
	/**
	 * Status passed by the opening list; init reads it once to grey out footer items before the
	 * case has loaded.
	 */
	private String status = "Open";
	private Complaint complaint;
	/**
	 * Request code used by every compose-email launch, so guest, brand, initial-resolution and
	 * closing emails all return through the same COMPOSE_EMAIL branch of onActivityResult.
	 */
	public static int COMPOSE_EMAIL = 2;

	private String TAG = "ComplaintDetailsActivity";

	private LinearLayout noteLayout;
	private ScrollView scrollView;
	/**
	 * Set from the "GCM" extra; switches the back button, dataRefresh and the loading progress
	 * dialog to push-mode behaviour keyed on caseId.
	 */
	private boolean fromGCM = false;
	/**
	 * Case id from the "CASE" extra, used in push mode instead of IDs and index.
	 */
	private String caseId;
	private String NAV_STATUS;
	private WebView webView;
	private GalleryView mGalleryView;
	private CustomProgress customProgress;
	/**
	 * Extras returned by the close-case prerequisite screen, kept so that a cancelled compose can
	 * reopen that screen with the same answers. The close-case footer and a confirmed resend both
	 * clear it before starting.
	 */
	Bundle actionsTakenBundle = null;
	/**
	 * Request code for the close-case prerequisite screen; an OK result from it opens the compose
	 * screen.
	 */
	public static int CLOSE_CASE_PREREQUISITE = 11;
	/**
	 * Whether the current closing flow is a resend; it is passed to the prerequisite screen at
	 * start and again after a cancelled compose.
	 */
	boolean resendEmail;

	private ImageView mShowAttachments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaints_detail);
		initFooter();
		init();
	}

	/**
	 * Finds the footer actions and their labels and sends every footer tap to this activity's
	 * onClick. Whether each action is enabled is decided later from the loaded case.
	 */
	private void initFooter() {
		addNotes = (LinearLayout) findViewById(R.id.note);
		contactGuest = (LinearLayout) findViewById(R.id.contactGuest);
		initialResolution = (LinearLayout) findViewById(R.id.initialResolution);
		finalResolution = (LinearLayout) findViewById(R.id.finalResolution);
		addNotesText1 = (TextView) findViewById(R.id.noteText1);
		addNotesText2 = (TextView) findViewById(R.id.noteText2);
		contactGuestTex1 = (TextView) findViewById(R.id.contactGuestText1);
		contactGuestTex2 = (TextView) findViewById(R.id.contactGuestText2);
		initialResolutionText1 = (TextView) findViewById(R.id.initialResolutionText1);
		initialResolutionText2 = (TextView) findViewById(R.id.initialResolutionText2);
		finalResolutionText1 = (TextView) findViewById(R.id.finalResolutionText1);
		finalResolutionText2 = (TextView) findViewById(R.id.finalResolutionText2);
		moreImage = (ImageView) findViewById(R.id.moreImage);
		more = (LinearLayout) findViewById(R.id.more);

		addNotes.setOnClickListener(this);
		contactGuest.setOnClickListener(this);
		initialResolution.setOnClickListener(this);
		finalResolution.setOnClickListener(this);
		more.setOnClickListener(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle extras = intent.getExtras();
		if (extras != null) {
			down.setVisibility(View.INVISIBLE);
			up.setVisibility(View.INVISIBLE);
			fromGCM = extras.getBoolean("GCM");
			caseId = extras.getString("CASE");
			syncData(false, "");

		}
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Returns the shown case to the caller and closes the screen. The status id goes through its
	 * string form to become a double, so an id of 7 is sent as 7.0. With no loaded case, the
	 * result is RESULT_OK with none of these extras.
	 */
	private void changeStatusText() {
		Intent in = new Intent();
		double id = 0.0;
		if (complaint != null) {
			id = complaint.getiID();
			in.putExtra("STATUS_ID",
					Double.parseDouble(complaint.getStatusID() + ""));
			in.putExtra("ID", id);
			in.putExtra("STATUS", statusName);
		}
		setResult(RESULT_OK, in);
		finish();
	}

	/**
	 * Finds the header, body, gallery and arrow views, wires the back button and reads the
	 * starting extras to load the first case.
	 */
	private void init() {

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		noteLayout = (LinearLayout) findViewById(R.id.noteLayout);

		up = (ImageView) findViewById(R.id.up);
		up.setOnClickListener(this);

		down = (ImageView) findViewById(R.id.down);
		down.setOnClickListener(this);

		statusText = (TextView) findViewById(R.id.status);
		title = (TextView) findViewById(R.id.title);
		name = (TextView) findViewById(R.id.name);
		pcase = (TextView) findViewById(R.id.pcase);
		pc = (TextView) findViewById(R.id.pc);
		statusButton = (Button) findViewById(R.id.statusButton);
		time = (TextView) findViewById(R.id.avgTime);
		icon = (ImageView) findViewById(R.id.icon);
		webView = (WebView) findViewById(R.id.webView);
		webView.setBackgroundColor(Color.TRANSPARENT);
		mGalleryView = (GalleryView) findViewById(R.id.gallery_view);

		LinearLayout backButton = (LinearLayout) findViewById(R.id.backButton);
		// In push mode the back button opens ShowComplaintsActivity for the current status,
		// looking up that status's id by its trimmed name, and closes this screen. In list mode it
		// returns the result through changeStatusText instead.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (fromGCM) {

					double id = new DatabaseHandler(ComplaintDetailsActivity.this)
							.getStatusId(statusName.trim());
					Intent intent = new Intent(ComplaintDetailsActivity.this,
							ShowComplaintsActivity.class);
					intent.putExtra("STATUS", "" + statusName);
					intent.putExtra("STATUS_ID", id);
					startActivity(intent);
					finish();
				} else {
					changeStatusText();
				}

			}
		});
		// The extras decide the mode. With no extras neither branch runs, no case is loaded and
		// index stays 0.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			fromGCM = extra.getBoolean("GCM");
			if (!fromGCM) {
				status = extra.getString("STATUS");

				index = extra.getInt("INDEX");
				IDs = extra.getStringArrayList("IDs");
				extra.getDouble("ID");
				NAV_STATUS = extra.getString("NAV_STATUS");
				// Loads the case at index. No progress dialog is shown, because fromGCM is false
				// here.
				new GetDataTask(IDs.get(index), fromGCM).execute("");
			} else {
				down.setVisibility(View.INVISIBLE);
				up.setVisibility(View.INVISIBLE);
				caseId = extra.getString("CASE");
				syncData(false, "");

			}
		}
		// NAV_STATUS is the heading passed by the list. In push mode it is null, so the heading
		// starts blank until GetDataTask writes the loaded status into it.
		statusText.setText(NAV_STATUS != null ? NAV_STATUS : "");

		// Uses the passed status rather than the loaded one, so the actions of a closed case are
		// greyed out before loading finishes. GetDataTask then applies its own rules from the
		// loaded case.
		if (status.equalsIgnoreCase(Constant.STATUS_CLOSE)) {

			disableFooterItem(contactGuestTex1, contactGuestTex2, contactGuest);
			disableFooterItem(initialResolutionText1, initialResolutionText2,
					initialResolution);
			disableFooterItem(finalResolutionText1, finalResolutionText2,
					finalResolution);
		}

		// Sets the arrows for the starting position. For 5 ids, index 0 disables up and index 4
		// disables down. A middle index such as 2 leaves both arrows as the layout made them.
		if (index == 0) {

			up.setEnabled(false);
			down.setEnabled(true);
		} else if (index == IDs.size() - 1) {

			down.setEnabled(false);
			up.setEnabled(true);
		} else if (IDs.size() == 1) {
			up.setEnabled(false);
			up.setEnabled(false);
		}

	}

	@Override
	public void dataRefresh() {

		if (!fromGCM) {
			new GetDataTask(IDs.get(index), false).execute("");
		} else {
			new GetDataTask(caseId, true).execute("");
		}

	}

	/**
	 * Rebuilds the notes list for the loaded case from the database. Existing note views are
	 * removed first. The notes are sorted by their natural order and then added from last to
	 * first, so the last note after sorting ends up at the top.
	 */
	private void addNoteDetail() {

		ArrayList<Notes> notes = new DatabaseHandler(this)
				.getComplaintNotes(complaint.getiID());
		if (notes != null) {
			Collections.sort(notes);
		}
		if (noteLayout != null) {
			noteLayout.removeAllViews();
		}

		// Walks the sorted list backwards; an empty list adds no views and leaves the area
		// cleared.
		for (int i = notes.size() - 1; i >= 0; i--) {

			LayoutInflater infalter = LayoutInflater.from(this);
			View v = infalter.inflate(R.layout.note_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, // width
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT); // height
			// Leaves a 12 pixel gap below each note.
			params.setMargins(0, 0, 0, 12);

			v.setLayoutParams(params);
			TextView nameDateTime = (TextView) v
					.findViewById(R.id.nameDateTime);
			TextView note = (TextView) v.findViewById(R.id.note);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			// Turns carriage returns into line breaks, with paired ones handled first. For example
			// "a\r\rb\rc" becomes "a\n\nb\nc", and "a\r\nb" becomes "a\n\nb".
			final String noteText = notes.get(i).getNotes()
					.replaceAll("\r\r", "\n\n").replaceAll("\r", "\n");
			note.setText(noteText);

			// Escalation notes show a fixed header with the upper-cased date and the placeholder
			// "Tap to view". The converted text opens in EscalationDetailActivity on tap. Other
			// notes show the employee name and date with the text inline.
			if (notes.get(i).getIconId() == Constant.TrnEscalated) {
				nameDateTime.setText("Case Escalated : "
						+ DateService
								.convertGMTTODateTimeNOTE(this,
										notes.get(i).getNotesDate())
								.toUpperCase(Locale.ENGLISH));
				note.setText("Tap to view");
				note.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(ComplaintDetailsActivity.this,
								EscalationDetailActivity.class);
						intent.putExtra("TEXT", noteText);
						
						startActivity(intent);

					}
				});
			} else {

				nameDateTime.setText(notes.get(i).getEmpName()
						+ ": "
						+ DateService.convertGMTTODateTimeNOTE(this,
								notes.get(i).getNotesDate())
								.toUpperCase(Locale.ENGLISH));

				note.setText(noteText);
			}

			// Starts from the assign icon, so a note whose icon id matches none of the types below
			// still shows an icon.
			int resId = R.drawable.assign;

			if (notes.get(i).getIconId() == Constant.TrnNoteTypeAssign) {
				resId = R.drawable.assign;
			} else if (notes.get(i).getIconId() == Constant.TrnNoteTypeCall) {
				resId = R.drawable.call_icon;
			} else if (notes.get(i).getIconId() == Constant.TrnNoteTypePickup) {
				resId = R.drawable.pick_up;
			} else if (notes.get(i).getIconId() == Constant.TrnNoteTypeChangeStatus) {
				resId = R.drawable.change_status;
			} else if (notes.get(i).getIconId() == Constant.TrnNoteTypeReply) {
				resId = R.drawable.reply;
			} else if (notes.get(i).getIconId() == Constant.TrnNoteTypeUserNote) {
				resId = R.drawable.user_note;
			} else if (notes.get(i).getIconId() == Constant.TrnEscalated) {
				resId = R.drawable.escalated;
			}
			icon.setImageResource(resId);
			noteLayout.addView(v);
		}
	}

	/**
	 * Swaps the footer icon for its disabled image and stops the layout from taking taps.
	 */
	private void disableFooterIcon(ImageView imageItem, LinearLayout itemLayout) {

		imageItem.setBackgroundResource(R.drawable.icon_more_disable);
		itemLayout.setEnabled(false);
	}

	/**
	 * Greys both labels with the selection colour and stops the layout from taking taps;
	 * enableFooterItem reverses both.
	 */
	private void disableFooterItem(TextView textItem1, TextView textItem2,
			LinearLayout itemLayout) {

		textItem1.setTextColor(getResources().getColor(
				R.color.BOTTOM_BAR_SELECTION));
		textItem2.setTextColor(getResources().getColor(
				R.color.BOTTOM_BAR_SELECTION));
		itemLayout.setEnabled(false);
	}

	/**
	 * Restores the normal footer icon and lets the layout take taps again.
	 */
	private void enableFooterIcon(ImageView imageItem, LinearLayout itemLayout) {

		imageItem.setBackgroundResource(R.drawable.icon_more);
		itemLayout.setEnabled(true);
	}

	/**
	 * Restores the normal label colour on both lines and lets the layout take taps again.
	 */
	private void enableFooterItem(TextView textItem1, TextView textItem2,
			LinearLayout itemLayout) {

		textItem1.setTextColor(getResources().getColor(
				R.color.BOTTOM_BAR_TEXT_COLOR));
		textItem2.setTextColor(getResources().getColor(
				R.color.BOTTOM_BAR_TEXT_COLOR));
		itemLayout.setEnabled(true);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		down.setEnabled(true);
		up.setEnabled(true);

		if (id == R.id.note) {

			// Notes are attached to the loaded case's id.
			openNoteDialog(complaint.getiID());

		} else if (id == R.id.contactGuest) {

			// All three phone numbers must be at least 6 characters to count; a missing one does
			// not count. If none qualify, the guest email screen opens directly and the call/email
			// choice is skipped.
			if (((complaint.getTktCustHomePhone() == null || complaint.getTktCustHomePhone().length() < 6)
					&& (complaint.getTktCustCellPhone() == null || complaint.getTktCustCellPhone().length() < 6)
					&& (complaint.getTktCustWorkPhone() == null || complaint.getTktCustWorkPhone().length() < 6))) {
				guestEmail(complaint, Constant.REPLY_TYPE_CUSTOMER);

			} else {
				openContactGuestDialog(complaint);
			}

		} else if (id == R.id.initialResolution) {

			// The initial resolution email is a brand reply; its answer comes back under
			// COMPOSE_EMAIL.
			initialResolution(complaint, Constant.REPLY_TYPE_BRAND);

		} else if (id == R.id.finalResolution) {

			// Starts a fresh closing flow, with no earlier answers and no resend. The prerequisite
			// screen opens with the close-case title, and an OK from it leads to the compose
			// screen.
			actionsTakenBundle = null;
			resendEmail = false;
			Intent intent = new Intent(ComplaintDetailsActivity.this,
					CloseCasePrerequisiteActivity.class);
			intent.putExtra("extra_complaint_id",
					complaint.getiID());
			intent.putExtra("extra_resend_email",
					resendEmail);
			intent.putExtra("extra_screen_title",
					getResources().getString(
							R.string.screen_close_case_email_title));
			startActivityForResult(intent, CLOSE_CASE_PREREQUISITE);

		} else if (id == R.id.more) {

			moreDialog(complaint);

		} else if (id == R.id.up) {

			// Steps back one case, marks the entry at the new index of
			// ShowComplaintsActivity.complaints_list as read and loads it. For example, index 2
			// becomes 1 and IDs.get(1) is loaded. At index 0 nothing loads and up is disabled.
			if (index > 0) {
				index -= 1;
				ShowComplaintsActivity.complaints_list.get(index).setReadFlag(
						true);
				new GetDataTask(IDs.get(index), false).execute("");
			}

			if (index == 0) {
				up.setEnabled(false);
			}

		} else if (id == R.id.down) {

			// Steps forward one case in the same way. For 5 ids, index 3 becomes 4, and down is
			// then disabled because 4 is the last position.
			if (index < IDs.size() - 1) {
				index += 1;
				ShowComplaintsActivity.complaints_list.get(index).setReadFlag(
						true);
				new GetDataTask(IDs.get(index), false).execute("");
			}

			if (index == IDs.size() - 1) {
				down.setEnabled(false);
			}
		}

	}

	/**
	 * Opens the compose screen for a reply to the guest. The guest's address is sent as
	 * EMAIL_FROM, along with the guest hint and title. Its result is handled under COMPOSE_EMAIL,
	 * like every compose launch here.
	 */
	private void guestEmail(Complaint complaint, String to) {
		Intent intent = new Intent(this, ComposeEmailActivity.class);
		intent.putExtra("ID", complaint.getiID());
		intent.putExtra("HINT", getResources()
				.getString(R.string.guest_email_text_hint));
		intent.putExtra("TITLE", getResources()
				.getString(R.string.screen_guest_email_title));
		intent.putExtra("STATUS", statusName);
		intent.putExtra("TO", to);
		intent.putExtra("EMAIL_FROM", complaint.getTktCustEmail());
		intent.putExtra("EMAIL_TO", complaint.getTktEmailTo());
		intent.putExtra("LOCATION_ID", complaint.getLocationID());
		intent.putExtra("TXT_SUBJECT", complaint.getTktSubject());
		intent.putExtra("RES_USER", complaint.getTktCustName());
		intent.putExtra("CREATED_DATE", complaint.getCreatedDate());

		startActivityForResult(intent, COMPOSE_EMAIL);
	}

	/**
	 * Sends the same extras as guestEmail, except that EMAIL_FROM is the ticket's sender address
	 * and the hint and title are the brand and resend close-case ones. It is reached from the more
	 * dialog's brand email entry.
	 */
	private void brandEmail(Complaint complaint, String to) {
		Intent intent = new Intent(this, ComposeEmailActivity.class);
		intent.putExtra("ID", complaint.getiID());

		intent.putExtra("HINT", getResources().getString(
				R.string.brand_email_text_hint));
		intent.putExtra("TITLE", getResources().getString(
				R.string.screen_resend_closecase_email_title));

		intent.putExtra("STATUS", statusName);
		intent.putExtra("TO", to);
		intent.putExtra("EMAIL_FROM", complaint.getTktEmailFrom());
		intent.putExtra("EMAIL_TO", complaint.getTktEmailTo());
		intent.putExtra("LOCATION_ID", complaint.getLocationID());
		intent.putExtra("TXT_SUBJECT", complaint.getTktSubject());
		intent.putExtra("RES_USER", complaint.getTktCustName());
		intent.putExtra("CREATED_DATE", complaint.getCreatedDate());

		startActivityForResult(intent, COMPOSE_EMAIL);
	}

	/**
	 * Matches brandEmail but uses the initial-resolution title; the footer's initial resolution
	 * item calls it with the brand reply type.
	 */
	private void initialResolution(Complaint complaint, String to) {
		Intent intent = new Intent(this, ComposeEmailActivity.class);
		intent.putExtra("ID", complaint.getiID());

		intent.putExtra("HINT", getResources().getString(
				R.string.brand_email_text_hint));
		intent.putExtra(
				"TITLE",
				getResources().getString(
						R.string.screen_initial_resolution_email_title));

		intent.putExtra("STATUS", statusName);
		intent.putExtra("TO", to);
		intent.putExtra("EMAIL_FROM", complaint.getTktEmailFrom());
		intent.putExtra("EMAIL_TO", complaint.getTktEmailTo());
		intent.putExtra("LOCATION_ID", complaint.getLocationID());
		intent.putExtra("TXT_SUBJECT", complaint.getTktSubject());
		intent.putExtra("RES_USER", complaint.getTktCustName());
		intent.putExtra("CREATED_DATE", complaint.getCreatedDate());

		startActivityForResult(intent, COMPOSE_EMAIL);
	}

	/**
	 * Offers to call or email the guest. Call opens the number picker for the passed case. Email
	 * builds the guest reply from the activity's complaint field. Each choice dismisses this
	 * dialog, and so does the close icon.
	 */
	private void openContactGuestDialog(final Complaint complaint) {

		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.contact_guest_dialog);

		ImageView close = (ImageView) dialog.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		TextView call = (TextView) dialog.findViewById(R.id.call);
		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openCallDialog(complaint);
				dialog.dismiss();
			}
		});

		TextView email = (TextView) dialog.findViewById(R.id.email);
		email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				guestEmail(ComplaintDetailsActivity.this.complaint, Constant.REPLY_TYPE_CUSTOMER);
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Asks for a note on the case with the given id and posts it through addNote when Add is
	 * tapped.
	 */
	private void openNoteDialog(final double id) {

		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.note_dialog);
		final EditText text = (EditText) dialog.findViewById(R.id.note);

		// Shows the keyboard whenever the field's focus changes. Posting defers the request out of
		// the focus callback to a later pass of the UI thread.
		text.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean arg1) {
				text.post(new Runnable() {

					@Override
					public void run() {
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.showSoftInput(text,
								InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		});
		// Requesting focus here runs the listener above, so the keyboard opens with the dialog.
		text.requestFocus();

		final Button addButton = (Button) dialog.findViewById(R.id.add);
		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (arg0.toString().length() > 0) {
					addButton.setEnabled(true);
				} else {
					addButton.setEnabled(false);
				}
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Trimming is used only to test for content; the note is sent untrimmed, with its
				// line breaks and spaces kept.
				if (text.getText().toString().trim().length() > 0) {
					dialog.dismiss();
					addNote(text.getText().toString(), id);
				} else {
					Toast.makeText(ComplaintDetailsActivity.this,
							"Please write note", Toast.LENGTH_LONG).show();
				}

			}
		});

		Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Builds the more menu for the case. Entries are shown or hidden by owner, status and admin
	 * rules, and an FYI case hides everything except update guest. Each entry dismisses the menu
	 * and starts its own screen or confirmation.
	 */
	private void moreDialog(Complaint complaint) {

		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.more_dialog);

		ImageView close = (ImageView) dialog.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		TextView emailBrand = (TextView) dialog.findViewById(R.id.emailBrand);

		// Brand email shows only when an initial resolution has already been sent (flag 1), the
		// signed-in employee is the case owner, and the case is not closed.
		if (complaint.getInitialResolution() == 1
				&& complaint.getResUserID() == new UserPreference(this)
						.getEmpId()) {

			if (statusName.equalsIgnoreCase(Constant.STATUS_CLOSE)) {
				emailBrand.setVisibility(View.GONE);
			} else {
				emailBrand.setVisibility(View.VISIBLE);
			}
		} else {
			emailBrand.setVisibility(View.GONE);
		}

		TextView assign = (TextView) dialog.findViewById(R.id.assign);

		// Assign shows when the case owner is found in the local user table and the case is not
		// closed.
		int resUserCount = new DatabaseHandler(this).containUserInTable(complaint
				.getResUserID());
		if (resUserCount > 0) {
			if (statusName.equalsIgnoreCase(Constant.STATUS_CLOSE)) {
				assign.setVisibility(View.GONE);
			} else {
				assign.setVisibility(View.VISIBLE);
			}
		} else {
			assign.setVisibility(View.GONE);
		}
		
		TextView changeStatus = (TextView) dialog
				.findViewById(R.id.changeStatus);
		// Change status depends only on whether the signed-in employee is an admin in the local
		// table, so it also shows for closed cases, unless the case is FYI.
		int isAdmin = new DatabaseHandler(this).isAdminUser(new UserPreference(
				this).getEmpId());
		if (isAdmin > 0) {

			changeStatus.setVisibility(View.VISIBLE);
		} else {
			changeStatus.setVisibility(View.GONE);
		}

		TextView pickUp = (TextView) dialog.findViewById(R.id.pickUp);
		// Pick up shows when someone else who is in the local user table owns the case and the
		// case is not closed.
		if (complaint.getResUserID() != new UserPreference(this).getEmpId()
				&& new DatabaseHandler(this).containUserInTable(complaint
						.getResUserID()) > 0) {

			if (statusName.equalsIgnoreCase(Constant.STATUS_CLOSE)) {
				pickUp.setVisibility(View.GONE);
			} else {
				pickUp.setVisibility(View.VISIBLE);
			}
		} else {
			pickUp.setVisibility(View.GONE);
		}
		
		TextView updateGuest = (TextView) dialog
				.findViewById(R.id.updateGuest);
		TextView resend_Email = (TextView) dialog
				.findViewById(R.id.resendEmail);
		
		// Resending the closing email is offered only for closed cases.
		if (statusName.equalsIgnoreCase(Constant.STATUS_CLOSE)) {
			resend_Email.setVisibility(View.VISIBLE);
		} else {
			resend_Email.setVisibility(View.GONE);
		}
		

		// FYI cases override the rules above: only update guest stays available in this menu.
		if (complaint.isFyi()) {
			updateGuest.setVisibility(View.VISIBLE);
			resend_Email.setVisibility(View.GONE);
			pickUp.setVisibility(View.GONE);
			changeStatus.setVisibility(View.GONE);
			assign.setVisibility(View.GONE);
			emailBrand.setVisibility(View.GONE);
		}

		emailBrand.setOnClickListener((v) -> {
			brandEmail(complaint, Constant.REPLY_TYPE_BRAND);
			dialog.dismiss();
		});

		// AssignActivity returns the new owner; onActivityResult reads ID, EID and result from it.
		assign.setOnClickListener((v) -> {
			Intent in = new Intent(ComplaintDetailsActivity.this, AssignActivity.class);
			in.putExtra("ID", complaint.getiID());
			in.putExtra("EID", complaint.getResUserID());
			in.putExtra("LOCATION_ID", complaint.getLocationID());

			startActivityForResult(in, Constant.ASSIGN_COMPLAINT);
			dialog.dismiss();
		});

		pickUp.setOnClickListener((v) -> {
			pickUpConfirmationDailog(ComplaintDetailsActivity.this, Constant.PICKUP_ALERT_TITLE,
					Constant.PICKUP_ALERT_MSG + "", complaint);
			dialog.dismiss();
		});

		// Request code 1 is the change-status branch of onActivityResult, which asks for
		// confirmation before posting.
		changeStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in = new Intent(ComplaintDetailsActivity.this, ChangeStatusActivity.class);
				in.putExtra("STATUS", statusName);
				startActivityForResult(in, 1);
				dialog.dismiss();
			}
		});

		// Sends the current guest details for editing, with DES always empty. The edited values
		// come back under UPDATE_GUEST and are posted to the server.
		updateGuest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in = new Intent(ComplaintDetailsActivity.this,
						UpdateGuestInfoActivity.class);
				in.putExtra("NAME", complaint.getTktCustName());
				in.putExtra("DES", "");
				in.putExtra("EMAIL", complaint.getTktCustEmail());
				in.putExtra("PHONE", complaint.getTktCustHomePhone());
				in.putExtra("PHONE2", complaint.getTktCustCellPhone());
				in.putExtra("PHONE3", complaint.getTktCustWorkPhone());
				startActivityForResult(in, Constant.UPDATE_GUEST);
				dialog.dismiss();
			}
		});

		// The menu is dismissed before the confirmation is shown, so only the confirmation stays
		// on screen.
		resend_Email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				resendEmailConfirmationDialog(ComplaintDetailsActivity.this,
						Constant.RESEND_ALERT_TITLE, Constant.RESEND_ALERT_MSG
								+ "", complaint.getiID(),
						complaint.getResUserID());
			}
		});

		dialog.show();

	}

	/**
	 * On Yes it clears any saved answers, sets resendEmail and opens the prerequisite screen with
	 * the resend title for the activity's complaint field. No just closes the dialog.
	 */
	public void resendEmailConfirmationDialog(Context context, String title,
			String message, double id, double resUserId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title + "");
		builder.setMessage(message + "");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {

				dialog.cancel();
				actionsTakenBundle = null;
				ComplaintDetailsActivity.this.resendEmail = true;
				Intent intent = new Intent(ComplaintDetailsActivity.this,
						CloseCasePrerequisiteActivity.class);
				intent.putExtra(
						"extra_complaint_id",
						complaint.getiID());
				intent.putExtra(
						"extra_resend_email",
						ComplaintDetailsActivity.this.resendEmail);
				intent.putExtra(
						"extra_screen_title",
						getResources().getString(
								R.string.screen_resend_closecase_email_title));
				startActivityForResult(intent, CLOSE_CASE_PREREQUISITE);

			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		builder.show();

	}

	/**
	 * Lets the user choose which guest number to dial and whether to hide the caller id. Each row
	 * shows its number and dials it when tapped.
	 */
	private void openCallDialog(final Complaint complaint) {

		final Dialog dialog = new Dialog(ComplaintDetailsActivity.this,
				R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.call_dialog);

		TextView customerName = (TextView) dialog
				.findViewById(R.id.customerName);
		customerName.setText("Call " + complaint.getTktCustName());

		final LinearLayout l1 = (LinearLayout) dialog.findViewById(R.id.l1);
		final LinearLayout l2 = (LinearLayout) dialog.findViewById(R.id.l2);
		final LinearLayout l3 = (LinearLayout) dialog.findViewById(R.id.l3);
		final TextView homeNo = (TextView) dialog.findViewById(R.id.homeNo);
		final TextView workNo = (TextView) dialog.findViewById(R.id.workNo);
		final TextView cellNo = (TextView) dialog.findViewById(R.id.cellNo);
		LinearLayout hideCallerIdLayout = (LinearLayout) dialog
				.findViewById(R.id.lay_hide_caller_id);

		final CheckBox cbHideCallerId = (CheckBox) dialog
				.findViewById(R.id.cb_hide_identity);

		// The hide-caller-id choice starts from the saved preference and is saved again on every
		// change, so it carries over to the next call.
		cbHideCallerId.setChecked(new RememberPreference(this)
				.shouldHideCallerId());
		cbHideCallerId.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				new RememberPreference(ComplaintDetailsActivity.this)
						.hideCallerId(isChecked);

			}
		});

		// Tapping the row toggles the checkbox, which also triggers the save above.
		hideCallerIdLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				cbHideCallerId.toggle();
			}
		});

		// Each row dials the text currently shown in its number field and logs the call against
		// the case.
		l1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				phoneCall(cbHideCallerId.isChecked(), homeNo.getText()
						.toString(), complaint.getiID());
			}
		});

		l2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				phoneCall(cbHideCallerId.isChecked(), workNo.getText()
						.toString(), complaint.getiID());
			}
		});

		l3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				phoneCall(cbHideCallerId.isChecked(), cellNo.getText()
						.toString(), complaint.getiID());
			}
		});

		// A number shorter than 6 characters hides its row; for example "12345" is hidden and
		// "555123" is shown. A null number leaves the row and its text as the layout set them.
		if (complaint.getTktCustHomePhone() != null) {
			if (complaint.getTktCustHomePhone().length() < 6) {
				l1.setVisibility(View.GONE);
			} else {
				homeNo.setText(complaint.getTktCustHomePhone() + "");
			}

		}

		if (complaint.getTktCustWorkPhone() != null) {
			if (complaint.getTktCustWorkPhone().length() < 6) {
				l2.setVisibility(View.GONE);
			} else {
				workNo.setText(complaint.getTktCustWorkPhone() + "");
			}

		}

		if (complaint.getTktCustCellPhone() != null) {
			if (complaint.getTktCustCellPhone().length() < 6) {
				l3.setVisibility(View.GONE);
			} else {
				cellNo.setText(complaint.getTktCustCellPhone() + "");
			}

		}

		Button btn = (Button) dialog.findViewById(R.id.cancel);
		// Cancel and a tap on the name header both just close the dialog.
		btn.setOnClickListener((v) -> dialog.dismiss());
		customerName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Posts a user note for the case to api/Note with the note-type icon and the stored note id.
	 * Its success message is ADD_NOTE_SUCCESS, which SubmitDataTask turns into an analytics event
	 * and passes to syncData.
	 */
	private void addNote(String note, double noteActivityId) {

		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("noteActivityId", noteActivityId);
			jsonObject.put("notes", note);
			jsonObject.put("iconId", Constant.TrnNoteTypeUserNote);
			jsonObject.put("noteId", new UserPreference(this).getNoteId());
			jsonObject.put("appVersion", "4.4.0");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		UserPreference userPreference = new UserPreference(this);
		// The Authorization value is the stored token type and login token joined by one space.
		String authString = userPreference.getTokenType() + " "
				+ userPreference.getLoginAuth();

		// With no connection, nothing is sent and a network error dialog is shown instead.
		if (new NetworkDetector(this).isConnectingToInternet()) {
			new SubmitDataTask(this, new APIPreference(this).getAPIUrl()
					+ "api/Note", authString, jsonObject, Constant.ADD_NOTE_SUCCESS, null)
					.execute("");
		} else {
			DailogService.showDailog(this, "Network Error!!",
					"Internet Connection not available.");
		}

	}

	/**
	 * Posts a status change for the case, sending old and new status ids, the note text and the
	 * change-status icon.
	 */
	private void changeStatus(final String notes, final double newStatus,
			final double oldStatus, final double id, final String newStatusName) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("oldStatus", oldStatus);
			jsonObject.put("newStatus", newStatus);
			jsonObject.put("caseId", id);
			jsonObject.put("notes", notes + "");
			jsonObject.put("iconId", Constant.TrnNoteTypeChangeStatus);
			jsonObject.put("noteId", new UserPreference(this).getNoteId());
			jsonObject.put("appVersion", "4.4.0");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		UserPreference userPreference = new UserPreference(this);
		String authString = userPreference.getTokenType() + " "
				+ userPreference.getLoginAuth();

		if (new NetworkDetector(this).isConnectingToInternet()) {
			// The success message is CHANGE_STATUS_SUCCESS followed by the new status name, and
			// SubmitDataTask passes it to syncData.
			new SubmitDataTask(this, new APIPreference(this).getAPIUrl()
					+ "api/complaint/status", authString, jsonObject,
					Constant.CHANGE_STATUS_SUCCESS + newStatusName, null)
					.execute("");
		} else {
			DailogService.showDailog(this, "Network Error!!",
					"Internet Connection not available.");
		}
	}

	/**
	 * Opens the dialer with the number filled in. ACTION_DIAL does not place the call itself. The
	 * call is then logged to the server whether or not the user goes on to dial.
	 */
	private void phoneCall(boolean isHiddenCallerId, String phoneNo,
			double noteActivityId) {
		Intent callIntent = new Intent(Intent.ACTION_DIAL);

		// *67 prefix hides the caller id
		if (isHiddenCallerId) {
			// With hiding on, "5551234" becomes "tel:*675551234".
			callIntent.setData(Uri.parse("tel:" + "*67" + phoneNo));
		} else {
			callIntent.setData(Uri.parse("tel:" + phoneNo));
		}

		startActivity(callIntent);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phoneNumber", phoneNo);
			jsonObject.put("iconId", Constant.TrnNoteTypeCall);
			jsonObject.put("noteActivityId", noteActivityId);
			jsonObject.put("noteId", new UserPreference(this).getNoteId());
			jsonObject.put("appVersion", "4.4.0");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		UserPreference userPreference = new UserPreference(this);
		String authString = userPreference.getTokenType() + " "
				+ userPreference.getLoginAuth();

		// The call log uses PhoneAsyncTask, which shows no progress dialog and records no
		// analytics.
		if (new NetworkDetector(this).isConnectingToInternet()) {
			new PhoneAsyncTask(this, new APIPreference(this).getAPIUrl()
					+ "api/complaint/PhoneCall", authString, jsonObject)
					.execute("");
		} else {
			DailogService.showDailog(this, "Network Error!!",
					"Internet Connection not available.");
		}

	}

	/**
	 * Handles the answers from child screens. Each branch checks the request code, and most also
	 * need non-null extras, before building a request.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Bundle extras = data != null ? data.getExtras() : null;
		// Request code 1 is the change-status screen. It returns the new status name as result and
		// its id as NEW_ID, and the user confirms before anything is posted.
		if (requestCode == 1) {
			if (extras != null) {

				String result = extras.getString("result");
				double newStatusId = extras.getDouble("NEW_ID");
				changeStatusConfirmationDialog(ComplaintDetailsActivity.this,
						Constant.CHANGE_STATUS_ALERT_TITLE,
						Constant.CHANGE_STATUS_ALERT_MSG + result + "?",
						complaint, Constant.CHANGE_STATUS_MSG, newStatusId, result);

			}

		} else if (requestCode == COMPOSE_EMAIL) {

			// A cancelled compose (RESULT_CANCELED) goes back to the prerequisite screen with the
			// saved answers and resend flag, so the user can revise them.
			if (resultCode == RESULT_CANCELED) {

				Intent intent = new Intent(ComplaintDetailsActivity.this,
						CloseCasePrerequisiteActivity.class);
				intent.putExtra(
						"extra_complaint_id",
						complaint.getiID());
				intent.putExtra(
						"extra_actions_data",
						actionsTakenBundle);
				intent.putExtra(
						"extra_resend_email",
						resendEmail);
				intent.putExtra(
						"extra_screen_title",
						getResources().getString(
								R.string.screen_close_case_email_title));
				startActivityForResult(intent, CLOSE_CASE_PREREQUISITE);

			} else if (resultCode == RESULT_OK) {

				// An OK compose result carries the finished request body as a JSON string under
				// result. The appVersion field is added, and the reply type is passed on so
				// SubmitDataTask can record the matching analytics event.
				if (extras != null) {

					String result = extras.getString("result");
					String replyType = extras
							.getString("extra_reply_type");
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result);
						jsonObject.put("appVersion", "4.4.0");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					UserPreference userPreference = new UserPreference(this);
					String authString = userPreference.getTokenType() + " "
							+ userPreference.getLoginAuth();

					if (new NetworkDetector(this).isConnectingToInternet()) {
						new SubmitDataTask(this, new APIPreference(this)
								.getAPIUrl() + "api/complaint/replyemail",
								authString, jsonObject, Constant.REPLY_SUCCESS,
								replyType).execute("");
					} else {
						DailogService
								.showDailog(this, "Network Error!!",
										"Internet Connection not available.");
					}

				}

			}

		} else if (requestCode == Constant.ASSIGN_COMPLAINT) {

			// AssignActivity returns the case id, old owner (EID) and new owner (result), which
			// are posted as an Assign action with the assign icon.
			if (extras != null) {

				double id = extras.getDouble("ID");
				double oldEmployeeId = extras.getDouble("EID");
				double newEmployeeId = extras.getDouble("result");
				JSONObject jsonObject = new JSONObject();
				try {

					jsonObject.put("caseId", id);
					jsonObject.put("actionType", "Assign");
					jsonObject.put("oldResUser", oldEmployeeId);
					jsonObject.put("newResUser", newEmployeeId);
					jsonObject.put("iconId", Constant.TrnNoteTypeAssign);
					jsonObject.put("noteId", new UserPreference(this)
							.getNoteId());
					jsonObject.put("appVersion", "4.4.0");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				UserPreference userPreference = new UserPreference(this);
				String authString = userPreference.getTokenType() + " "
						+ userPreference.getLoginAuth();

				if (new NetworkDetector(this).isConnectingToInternet()) {
					new SubmitDataTask(this, new APIPreference(this).getAPIUrl()
							+ "api/complaint/assignpickup", authString,
							jsonObject, Constant.ASSIGN_SUCCESS, null)
							.execute("");
				} else {
					DailogService.showDailog(this, "Network Error!!",
							"Internet Connection not available.");
				}

			}

		} else if (requestCode == Constant.UPDATE_GUEST) {

			// Posts the edited guest name, three phone numbers, email and comment for the loaded
			// case.
			if (extras != null) {

				String name = extras.getString("NAME");
				String des = extras.getString("DES");
				String phone = extras.getString("PHONE");
				String cell = extras.getString("PHONE2");
				String work = extras.getString("PHONE3");
				String email = extras.getString("EMAIL");

				JSONObject jsonObject = new JSONObject();
				try {

					jsonObject.put("caseId", complaint.getiID());
					jsonObject.put("guestName", name);

					jsonObject.put("guestHomePhone", phone);
					jsonObject.put("guestWorkPhone", work);
					jsonObject.put("guestCellPhone", cell);
					jsonObject.put("guestEmail", email);
					jsonObject.put("guestComment", des);
					jsonObject.put("appVersion", "4.4.0");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				UserPreference userPreference = new UserPreference(this);
				String authString = userPreference.getTokenType() + " "
						+ userPreference.getLoginAuth();

				if (new NetworkDetector(this).isConnectingToInternet()) {
					new SubmitDataTask(this, new APIPreference(this).getAPIUrl()
							+ "/api/complaint/updateguest", authString,
							jsonObject, Constant.UPDATE_GUEST_INFO_SUCCESS,
							null).execute("");
				} else {
					DailogService.showDailog(this, "Network Error!!",
							"Internet Connection not available.");
				}

			}

		} else if (requestCode == CLOSE_CASE_PREREQUISITE
				&& RESULT_OK == resultCode) {
			Intent intent = new Intent(ComplaintDetailsActivity.this,
					ComposeEmailActivity.class);
			if (null != extras) {
				actionsTakenBundle = extras;
				intent.putExtra(
						"extra_actions_data",
						actionsTakenBundle);
			}
			intent.putExtra("ID", complaint.getiID());
			intent.putExtra("TITLE",
					extras.getString("extra_screen_title"));
			intent.putExtra("STATUS", statusName);
			intent.putExtra("TO",
					extras.getString("extra_reply_type"));
			intent.putExtra("EMAIL_FROM", complaint.getTktEmailFrom());
			intent.putExtra("EMAIL_TO", complaint.getTktEmailTo());
			intent.putExtra("LOCATION_ID", complaint.getLocationID());
			intent.putExtra("TXT_SUBJECT", complaint.getTktSubject());
			intent.putExtra("COMPLAINT_DES",
					complaint.getTktHtmlBody());
			intent.putExtra("COMPLAINT_TITLE", complaint.getActionItem());
			intent.putExtra("RES_USER", complaint.getTktCustName());
			intent.putExtra("CREATED_DATE", complaint.getCreatedDate());

			startActivityForResult(intent,COMPOSE_EMAIL);
		}

	}

	/**
	 * On Yes it posts the change from the case's current status id to the chosen id; No just
	 * closes the dialog.
	 */
	public void changeStatusConfirmationDialog(Context context, String title,
			String message, final Complaint complaint, final String notes,
			final double id, final String newStatusName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title + "");
		builder.setMessage(message + "");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
				changeStatus(notes, id, complaint.getStatusID(),
						complaint.getiID(), newStatusName);

			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * On Yes it runs pickUpAction with the given context; No just closes the dialog.
	 */
	public void pickUpConfirmationDailog(Context context, String title,
			String message, final Complaint complaint) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title + "");
		builder.setMessage(message + "");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
				pickUpAction(complaint, context);
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Moves the case to the signed-in employee: the current owner is sent as oldResUser and this
	 * employee as newResUser, with the pickup icon and the PICKUP_SUCCESS message.
	 */
	public void pickUpAction(final Complaint complaint, Context context) {
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("caseId", complaint.getiID());
			jsonObject.put("actionType", "Pickup");
			jsonObject.put("oldResUser", complaint.getResUserID());
			jsonObject.put("newResUser",
					new UserPreference(context).getEmpId());
			jsonObject.put("iconId", Constant.TrnNoteTypePickup);
			jsonObject.put("noteId", new UserPreference(context).getNoteId());
			jsonObject.put("appVersion", "4.4.0");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		UserPreference userPreference = new UserPreference(context);
		String authString = userPreference.getTokenType() + " "
				+ userPreference.getLoginAuth();

		if (new NetworkDetector(context).isConnectingToInternet()) {
			new SubmitDataTask(context, new APIPreference(this).getAPIUrl()
					+ "api/complaint/assignpickup", authString, jsonObject,
					Constant.PICKUP_SUCCESS, null).execute("");
		} else {
			DailogService.showDailog((Activity) context, "Network Error!!",
					"Internet Connection not available.");
		}

	}

	/**
	 * Posts the call log in the background without a progress dialog. When it succeeds it calls
	 * syncData with an empty message.
	 */
	class PhoneAsyncTask extends AsyncTask<String, Void, String> {
		private String TAG = "PhoneAsyncTask";
		private Context context;
		private String URL;
		String authString;
		private JSONObject jsonObject;

		public PhoneAsyncTask(Context context, String URL, String authString,
				JSONObject jsonObject) {
			this.context = context;
			this.URL = URL;
			this.jsonObject = jsonObject;
			this.authString = authString;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {

			String strResponse = null;
			try {
				// Any exception is printed and a null response is returned, so the outcome is
				// judged only from Constant.STATUS_CODE afterwards.
				strResponse = new ServerConnection(context).makePostAuthRequest(
						URL, jsonObject, authString);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return strResponse;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Success is read from the shared Constant.STATUS_CODE rather than from the response.
			// Any other code shows the error dialog with the response text.
			if (Constant.STATUS_CODE == 200) {
				syncData(false, "");
			} else {
				DailogService.errorDialog((Activity) context, result,
						Constant.STATUS_CODE);

			}

		}

	}

	/**
	 * Shared poster for note, status, assign, pickup, guest-update and email requests. It shows a
	 * progress dialog while running. On a 200 status code it records analytics from successMsg and
	 * replyType and then calls syncData with successMsg.
	 */
	class SubmitDataTask extends AsyncTask<String, Void, String> {
		private Context context;
		private String URL;
		String authString;
		private JSONObject jsonObject;
		private CustomProgress customProgress;
		private String successMsg;
		private String replyType;

		public SubmitDataTask(Context context, String URL, String authString,
				JSONObject jsonObject, String successMsg, String replyType) {
			this.context = context;
			this.URL = URL;
			this.jsonObject = jsonObject;
			this.authString = authString;
			this.successMsg = successMsg;
			this.replyType = replyType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown on the UI thread before the request and dismissed in
			// onPostExecute, whatever the outcome.
			customProgress = CustomProgress.show(context, "", false, false,
					null);
		}

		@Override
		protected String doInBackground(String... arg0) {

			String strResponse = null;
			try {
				strResponse = new ServerConnection(context).makePostAuthRequest(
						URL, jsonObject, authString);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return strResponse;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			customProgress.dismiss();

			if (Constant.STATUS_CODE == 200) {

				// Chooses an event from successMsg. A status change or guest update matches none
				// of these, so it records nothing here.
				if (Constant.ASSIGN_SUCCESS.equalsIgnoreCase(successMsg)) {
					// analytics
					AnalyticsUtil.addEvent(context, Constant.EVENT_ASSIGN);
				} else if (Constant.PICKUP_SUCCESS.equalsIgnoreCase(successMsg)) {
					// analytics
					AnalyticsUtil.addEvent(context, Constant.EVENT_PICKUP);
				} else if (Constant.ADD_NOTE_SUCCESS
						.equalsIgnoreCase(successMsg)) {
					// analytics
					AnalyticsUtil.addEvent(context, Constant.EVENT_ADD_NOTE);
				}
				// Chooses a second event from the reply type, which only email replies carry. For
				// example, a brand reply posted with REPLY_SUCCESS records just the
				// initial-resolution event.
				if (Constant.REPLY_TYPE_CLOSED.equalsIgnoreCase(replyType)) {
					// analytics
					AnalyticsUtil.addEvent(context,
							Constant.EVENT_COMPLAINT_CLOSED);
				} else if (Constant.REPLY_TYPE_BRAND
						.equalsIgnoreCase(replyType)) {
					// analytics
					AnalyticsUtil.addEvent(context,
							Constant.EVENT_INITIAL_RESOLUTION);
				} else if (Constant.REPLY_TYPE_CUSTOMER
						.equalsIgnoreCase(replyType)) {
					AnalyticsUtil.addEvent(context,
							Constant.EVENT_GUEST_CONTACTED);
				}

				syncData(false, successMsg);

			} else {
				DailogService.errorDialog((Activity) context, result,
						Constant.STATUS_CODE);
			}

		}

	}

	/**
	 * Loads one case from the database in the background and draws it on the UI thread. It writes
	 * the activity fields complaint, statusName, pcValue and colorCode, which the rest of the
	 * screen reads.
	 */
	class GetDataTask extends AsyncTask<String, Void, Complaint> {
		private String TAG = "GetAsyncTask";

		private CustomProgress customProgress;
		private String id;
		private boolean fromGCM;

		public GetDataTask(String id, boolean fromGCM) {
			this.id = id;
			this.fromGCM = fromGCM;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only push mode shows a progress dialog while loading.
			if (fromGCM) {
				customProgress = CustomProgress.show(
						ComplaintDetailsActivity.this, "", false, false, null);
			}
		}

		@Override
		protected Complaint doInBackground(String... arg0) {

			try {
				// If the lookup throws, the exception is printed and the fields keep their earlier
				// values.
				complaint = new DatabaseHandler(ComplaintDetailsActivity.this)
						.getComplaint(id);
				statusName = complaint.getStatus();
				pcValue = complaint.getPc();
				colorCode = complaint.getStatusColorCode();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return complaint;

		}

		@Override
		protected void onPostExecute(Complaint comp) {
			super.onPostExecute(comp);

			// Attachments are requested before the validity check below, using whatever the
			// complaint field holds.
			getAttachments();
			if (customProgress != null) {
				customProgress.dismiss();
			}

			// A case is drawn only when status, PC and colour are present and not the text "null".
			// Otherwise the screen goes to MainActivity.
			if (statusName != null && colorCode != null
					&& pcValue != null
					&& !"null".equalsIgnoreCase(statusName)
					&& !"null".equalsIgnoreCase(pcValue)
					&& !"null".equalsIgnoreCase(colorCode)) {

				// Marks the shown case as read in the local table.
				new UpdateReadStatusTask(complaint.getiID() + "").execute("");
				pc.setText("PC#: " + pcValue);
				pcase.setText("Case#: " + complaint.getTktCaseNumber());

				statusButton.setText("" + statusName);
				if (fromGCM) {
					statusText.setText("" + statusName);
				}

				// The status button's background must be a GradientDrawable for this cast; its
				// fill is set from the stored colour string.
				GradientDrawable drawable = (GradientDrawable) statusButton
						.getBackground();

				if (colorCode != null) {
					drawable.setColor(Color.parseColor(colorCode));

				}

				title.setText("" + complaint.getActionItem());
				name.setText("" + complaint.getTktAssignedTo());
				time.setText(""
						+ DateService.convertGMTTODateTimeUserReadableFormat(
								ComplaintDetailsActivity.this,
								complaint.getCreatedDate()));

				// Scrolling is posted so that it runs after the new content is laid out, bringing
				// the view back to the top.
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						((ScrollView) findViewById(R.id.scrollView))
								.fullScroll(ScrollView.FOCUS_UP);
					}
				});

				addNoteDetail();

				// The case body is shown as static HTML, with scripts and file and content access
				// turned off.
				webView.getSettings().setJavaScriptEnabled(false);
				webView.getSettings().setAllowFileAccess(false);
				webView.getSettings().setAllowContentAccess(false);
				webView.getSettings().setDomStorageEnabled(true);
				
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(webView, url);

					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);

					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {

						Toast.makeText(getApplicationContext(),
								"Error while loading page ! " + description,
								Toast.LENGTH_SHORT).show();

					}
				});
				// Line breaks of any style become "</br>", so "a\r\nb" is shown as "a</br>b". A
				// null or "null" body loads an empty page, which clears the previous case's body.
				if (complaint.getTktHtmlBody() != null && !"null".equalsIgnoreCase(complaint.getTktHtmlBody())) {
					webView.loadDataWithBaseURL(null, complaint.getTktHtmlBody()
							.replaceAll("(\\r\\n|\\r|\\n)", "</br>"),
							"text/html", "UTF-8", null);
				}else{
					
					webView.loadData("", "text/html", "UTF-8");
				}

				
				
				// Contact guest and final resolution are enabled only for the case owner. Initial
				// resolution also needs its flag to still be 0. The two checks below can then
				// disable them again.
				if (complaint.getResUserID() == new UserPreference(
						ComplaintDetailsActivity.this).getEmpId()) {

					enableFooterItem(contactGuestTex1, contactGuestTex2,
							contactGuest);
				} else {
					disableFooterItem(contactGuestTex1, contactGuestTex2,
							contactGuest);
				}

				if (complaint.getResUserID() == new UserPreference(
						ComplaintDetailsActivity.this).getEmpId()
						&& complaint.getInitialResolution() == 0) {

					enableFooterItem(initialResolutionText1,
							initialResolutionText2, initialResolution);
				} else {
					disableFooterItem(initialResolutionText1,
							initialResolutionText2, initialResolution);
				}

				if (complaint.getResUserID() == new UserPreference(
						ComplaintDetailsActivity.this).getEmpId()) {

					enableFooterItem(finalResolutionText1,
							finalResolutionText2, finalResolution);
				} else {
					disableFooterItem(finalResolutionText1,
							finalResolutionText2, finalResolution);
				}

				// A closed case disables all three actions. Otherwise the more icon is re-enabled.
				if (complaint.getStatus().equalsIgnoreCase(
						Constant.STATUS_CLOSE)) {
					disableFooterItem(contactGuestTex1, contactGuestTex2,
							contactGuest);
					disableFooterItem(initialResolutionText1,
							initialResolutionText2, initialResolution);
					disableFooterItem(finalResolutionText1,
							finalResolutionText2, finalResolution);
				} else {
					enableFooterIcon(moreImage, more);
				}

				
				// FYI cases disable the three email actions and keep add note enabled.
				if(complaint.isFyi()){
					disableFooterItem(contactGuestTex1, contactGuestTex2,
							contactGuest);
					disableFooterItem(initialResolutionText1,
							initialResolutionText2, initialResolution);
					disableFooterItem(finalResolutionText1,
							finalResolutionText2, finalResolution);
					enableFooterItem(addNotesText1,addNotesText2,addNotes);
				}
				
				// Scrolls to the top again after the footer changes above.
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						((ScrollView)findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_UP);
					}
				});

			} else {

				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instead of
				// stacking another one, and this screen closes.
				Intent i = new Intent(ComplaintDetailsActivity.this,
						MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			}
		}

	}

	/**
	 * Sets readStatus to 1 for the row whose iID equals the given id string; it returns the
	 * complaint field and does nothing after.
	 */
	class UpdateReadStatusTask extends AsyncTask<String, Void, Complaint> {
		private String TAG = "UpdateReadStatusTask";
		private String id;

		public UpdateReadStatusTask(String id) {
			this.id = id;
		}

		@Override
		protected Complaint doInBackground(String... arg0) {

			try {

				ContentValues cv = new ContentValues();
				cv.put("readStatus", 1);
				new DatabaseHandler(ComplaintDetailsActivity.this)
						.updateData(DatabaseHandler.TABLE_TRN_PLANS, cv,
								"iID = ?", id);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return complaint;

		}

		@Override
		protected void onPostExecute(Complaint comp) {
			super.onPostExecute(comp);

		}

	}

	
	/**
	 * Fetches the case's attachments when it has any and a connection is available. A non-empty
	 * list fills and shows the gallery, and the attachment button scrolls down to it. A case with
	 * no attachments hides both.
	 */
	private void getAttachments(){
		
		mShowAttachments = (ImageView) findViewById(R.id.btn_show_attachment);
		if(complaint!=null &&  complaint.getAttachmentCount() > 0){
			// When offline with attachments present, nothing is requested, and the button and
			// gallery keep their previous state.
			if( new NetworkDetector(this).isConnectingToInternet()){
				customProgress = CustomProgress.show(this,"",false,false,null);
				
				// The case id is the loaded complaint's, truncated, for example 1234.0 gives 1234
				// and the path "api/complaint/1234/attachments". A push-opened case has no id list.
				int caseId = 0;
				try {
				     caseId = (int)complaint.getiID();
				} catch (Exception e) {
				    e.printStackTrace();
				}
				new GetAttachmentHandler(this, new GetAttachmentHandler.AttachmentCallback(){
					@Override
					public void onAttachmentReceived(GetAttachmentResponse value) {
						// The callback always dismisses the progress dialog first. An empty list
						// hides and clears the gallery; a null response shows an error dialog.
						customProgress.dismiss();
						if(value != null){
							if(value.getAttachments().size() > 0){
								Log.d(TAG, "onAttachmentReceived: "+value.toString());
								
								mShowAttachments.setVisibility(View.VISIBLE);
								mGalleryView.setVisibility(View.VISIBLE);
								mGalleryView = (GalleryView)findViewById(R.id.gallery_view);
								mGalleryView.setAttachment(value.getAttachments());
								mShowAttachments.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Scrolls so that the bottom edge of the gallery is in
										// view.
										scrollView.smoothScrollTo(0, mGalleryView.getBottom());
									}
								});
							}else{
								mShowAttachments.setVisibility(View.INVISIBLE);
								mGalleryView.setVisibility(View.GONE);
								mGalleryView.removeAllViews();
							}
						}else{
							DailogService.showDailog(ComplaintDetailsActivity.this,getResources().getString(R.string.txt_error),getResources().getString(R.string.err_get_attachment));
						}

					}
				}).execute(new APIPreference(this).getAPIUrl() + String.format( "api/complaint/%s/attachments",caseId),new UserPreference(this).getAuthToken());
			}
		}else{
			mShowAttachments.setVisibility(View.INVISIBLE);
			mGalleryView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onBackPressed() {
		changeStatusText();
		super.onBackPressed();

	}

}
