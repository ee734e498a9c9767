package com.welvozo.workpulse.constant;

/* Values shared by the screens, the data layer and the server */

public class Constant {

    // Status of the latest request made through ServerConnection (set there, read by the callers)
    public static int STATUS_CODE = 200;
    // Status of the latest ServerConnection.makeGetRequestWithoutRequestBody1 call
    public static int GET_STATUS_CODE = 200;

    // true: the sign-in button offers the users saved in credential_table
    public static final boolean sharedLoginOn = true;

    // Request codes
    public static final int TITLE_SELECTION = 101;
    public static final int EMP_SELECTION = 102;
    public static final int REGION_SELECTION = 103;
    public static final int REGION_LOCATION_SELECTION = 104;
    public static final int FILTER_SELECTION = 105;
    public static final int ASSIGN_COMPLAINT = 106;
    public static final int UPDATE_GUEST = 107;

    // Intent key, list selectors and labels
    public static final String INSIGHT_TITLE = "INSIGHT_TITLE";
    public static final String FROM_LOCATION = "Location";
    public static final String ESCALATED = "Escalated";
    public static final String FYI = "FYI";
    public static final String STATUS_CLOSE = "Closed";
    public static final String READ_ALL = "Mark all as read";
    public static final String UNREAD_ALL = "Mark all as unread";

    // Reply types (sent as "replyType"; MstReplyType names)
    public static final String REPLY_TYPE_CUSTOMER = "customer";
    public static final String REPLY_TYPE_BRAND = "brand";
    public static final String REPLY_TYPE_CLOSED = "closed";

    // Note icon ids (MstIcon.iID)
    public static final int TrnNoteTypeUserNote = 1;
    public static final int TrnNoteTypeAssign = 2;
    public static final int TrnNoteTypePickup = 3;
    public static final int TrnNoteTypeChangeStatus = 4;
    public static final int TrnNoteTypeReply = 5;
    public static final int TrnNoteTypeCall = 6;
    public static final int TrnEscalated = 7;

    // replyTypeID of the "contact guest" reply templates (MstReplyType "customer")
    public static final int TmpContactGuest = 1;

    // Dialog texts
    public static final String ALERT_TITLE = "Alert";
    public static final String UNEXP_TITLE = "Error";
    public static final String UNEXP_MSG = "Something went wrong. Please try again.";
    public static final String GUEST_NAME_VALIDATION = "Please enter the guest name.";
    public static final String PICKUP_ALERT_TITLE = "Pick Up";
    public static final String PICKUP_ALERT_MSG = "Do you want to pick up this case?";
    public static final String RESEND_ALERT_TITLE = "Resend Email";
    public static final String RESEND_ALERT_MSG = "Do you want to resend the close case email?";
    public static final String CHANGE_STATUS_ALERT_TITLE = "Change Status";
    public static final String CHANGE_STATUS_ALERT_MSG = "Do you want to change the status to ";
    public static final String CHANGE_STATUS_MSG = "Status changed";

    // Success messages (toast texts, pairwise distinct)
    public static final String ADD_NOTE_SUCCESS = "Note added successfully";
    public static final String ASSIGN_SUCCESS = "Case assigned successfully";
    public static final String PICKUP_SUCCESS = "Case picked up successfully";
    public static final String REPLY_SUCCESS = "Email sent successfully";
    public static final String UPDATE_GUEST_INFO_SUCCESS = "Guest information updated successfully";
    public static final String CHANGE_STATUS_SUCCESS = "Status changed to ";

    // Analytics events
    public static final String EVENT_LOGIN = "Login";
    public static final String EVENT_ASSIGN = "Assign";
    public static final String EVENT_PICKUP = "Pickup";
    public static final String EVENT_ADD_NOTE = "AddNote";
    public static final String EVENT_COMPLAINT_CLOSED = "ComplaintClosed";
    public static final String EVENT_INITIAL_RESOLUTION = "InitialResolution";
    public static final String EVENT_GUEST_CONTACTED = "GuestContacted";
    public static final String EVENT_RESYNC = "Resync";

    // Push sounds: names matched against the push "sound" field, raw resource ids in the same order
    public static final String[] SOUND_FILE_NAMES = {};
    public static final int[] SOUND_FILE_IDS = {};
}
