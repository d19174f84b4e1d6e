/*
 * Static helpers for the app's MQTT messaging build topic strings, fill and publish outgoing
 * messages, and map incoming topics and numeric message types back to a Topic or a message class.
 * Outgoing messages get a fresh UUID messageGuid, the current user's id from the shared data
 * manager, and a time read from TimeUtil before being handed to the shared hydra manager's
 * publish. Most senders go through publish, which passes 1 and an optional SentMessage. sendTyping
 * instead calls the manager directly with 0 and no SentMessage. Status and Topic are the enums
 * shared with the action listener and the intent service.
 */
package mappen.android.juxtalab.com.mappen.hydra;

import android.text.TextUtils;
import android.util.Log;

import com.ixsatro.android.commonlibrary.util.TimeUtil;

import java.util.List;
import java.util.UUID;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.models.Comment;
import mappen.android.juxtalab.com.mappen.models.hydra.AbstractBasicMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.AbstractGroupMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.AbstractMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.AddGroupMemberMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.AddedYouBackMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.AddedYouMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.ChangeGroupCoverMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.ChangeGroupNameMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.ChangeGroupOwnerMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.ChatMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.ChatReadyMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.CommentMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.ControlMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.DeepLinkMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.DeleteGroupMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.DeliveredMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.EmojiMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.GroupCreationMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.HeartedMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.ImageMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.ImagePlaceholderMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.JoinedGroupMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.JoinedSchoolMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.LeftGroupMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.LocationMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.ManyJoinedJottMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.ReadMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.RemoveGroupMemberMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.SentCommentMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.SentMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.StickerImageMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.StoryCommentMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.TypingMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.UnheartedMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.VerificationRequestMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.VerifiedMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.VideoMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.VideoPlaceholderMessage;

public class MQTTUtil {
    public static final int PRIORITY_HIGHEST = 4;
    public static final int PRIORITY_HIGH = 3;
    public static final int PRIORITY_MEDIUM = 2;
    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_LOWEST = 0;
    private static final String IGNORE = "ignore";
    /**
     * Indexed directly by message type, so position matters: inserting or removing an entry shifts
     * every later type. Its length, 32, is the cutoff at and above which getMessageClassByType
     * falls back to ChatMessage.
     */
    private static Class[] messageClassByTypeArray = {
            Comment.class, // for 0, which is unspecified type
            DeliveredMessage.class, // for 1
            ReadMessage.class, // for 2
            HeartedMessage.class, // for 3
            UnheartedMessage.class, // for 4
            TypingMessage.class, // for 5
            ImagePlaceholderMessage.class, // for 6
            ImageMessage.class, // for 7
            VerificationRequestMessage.class, // for 8
            VerifiedMessage.class, // for 9
            GroupCreationMessage.class, // for 10
            JoinedGroupMessage.class, // for 11
            LeftGroupMessage.class, // for 12
            JoinedSchoolMessage.class, // for 13
            AddedYouMessage.class, // for 14
            AddedYouBackMessage.class, // for 15
            ManyJoinedJottMessage.class, // for 16
            VideoPlaceholderMessage.class, // for 17
            VideoMessage.class, // for 18
            StickerImageMessage.class, // for 19
            Object.class, // for 20
            DeepLinkMessage.class, //for 21
            AddGroupMemberMessage.class, //for 22
            RemoveGroupMemberMessage.class, //for 23
            DeleteGroupMessage.class,//for 24
            ChangeGroupCoverMessage.class,//for 25
            ChangeGroupNameMessage.class, // for 26
            ChangeGroupOwnerMessage.class,//for 27
            EmojiMessage.class, // for 28
            ChatReadyMessage.class, // for 29
            LocationMessage.class, // for 30
            StoryCommentMessage.class, // for 31
    };


    /**
     * Returns null for null, empty or unknown prefixes. Matching is by prefix only, so
     * "groups/..." and the "group/..." strings built by getTopicString(Topic.GROUP, ...) both map
     * to GROUP.
     */
    public static Topic getTopic(String topicStr) {
        Topic topic = null;
        // The empty branch leaves topic null. Prefixes are case-sensitive, so "CHAT/..." also
        // yields null, while getTopicString always lowercases the enum name so its output matches.
        if (topicStr == null || topicStr.length() == 0) {

        } else if (topicStr.startsWith("chat")) {
            topic = Topic.CHAT;
        } else if (topicStr.startsWith("school")) {
            topic = Topic.SCHOOL;
        } else if (topicStr.startsWith("group")) {
            topic = Topic.GROUP;
        }
        return topic;
    }

    public static String getChatTopicString(String userId) {
        // The null middle segment is formatted as the text "null", so user u1 gets "chat/null/u1".
        String groupId = null;
        return getTopicString(Topic.CHAT, groupId, userId);
    }

    public static String getEventCommentTopicString(String eventId) {
        return String.format("event_comment/%s", eventId);
    }

    /**
     * Builds "<topic>/<schoolId>/<id>" with the enum name lowercased, so
     * getTopicString(Topic.GROUP, "s1", "u2") returns "group/s1/u2". Null arguments appear as
     * "null".
     */
    public static String getTopicString(Topic topic, String schoolId, String id) {

        return String.format("%s/%s/%s",
                topic.toString().toLowerCase(),
                schoolId,
                id);
    }

    /**
     * This is the two-segment form; publishGroupMessage passes a group id here, giving
     * "group/<groupId>".
     */
    public static String getTopicString(Topic topic, String schoolId) {

        return String.format("%s/%s",
                topic.toString().toLowerCase(),
                schoolId);
    }

    public static String getProfileTopicString(String userId) {
        return String.format("profile/%s", userId);
    }

    /**
     * Sends a typing notice straight through the hydra manager with 0 and no SentMessage, unlike
     * the senders that go through publish with 1.
     */
    public static void sendTyping(String topic, String groupId) {
        TypingMessage typingMessage = new TypingMessage();
        typingMessage.messageGuid = UUID.randomUUID().toString();
        typingMessage.senderUserId = ManagerFactory.getSharedContext().getDataManager().getCurrentUserId();
        typingMessage.groupId = groupId;
        ManagerFactory.getSharedContext().getHydraManager().publish(topic, typingMessage, 0, null);
    }

    /**
     * Read receipts carry the current user's id and are published without a SentMessage.
     */
    public static void notifyRead(String topic, String groupId, String messageGuid, String messageId) {
        publish(topic,
                new ReadMessage(groupId, messageGuid, messageId, ManagerFactory.getSharedContext().getDataManager().getCurrentUserId()),
                null);
    }

    public static void sendEventComment(String eventId, String commentText) {

        final String myTopic = getEventCommentTopicString(eventId);
        CommentMessage msgMessage = new CommentMessage();
        msgMessage.eventId = eventId;
        // The CommentMessage timestamp is the TimeUtil value divided by 1000 with integer
        // division, so 1500 becomes 1.
        long now = TimeUtil.getCurrentGMTTime() / 1000;
        msgMessage.timestamp = now;
        Log.d("sendEventComment", " phone:" + ManagerFactory.getSharedContext().getDataManager().getCurrentUserPhone());
        msgMessage.phone = ManagerFactory.getSharedContext().getDataManager().getCurrentUserPhone();

        // populateMessage must run before the profileUrl lines below, because it writes the
        // current time into profileUrl, which the next lines replace with the user's profile URL
        // or an empty string.
        populateMessage(msgMessage, commentText);
        msgMessage.profileUrl = ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile();
        if (TextUtils.isEmpty(msgMessage.profileUrl)) {
            msgMessage.profileUrl = "";
        }
        // The SentCommentMessage reuses the messageGuid that populateMessage just generated, which
        // ties the sent record to the published comment.
        SentCommentMessage sentMessage = new SentCommentMessage(commentText, msgMessage.eventId,
                msgMessage.messageGuid, msgMessage.profileUrl, ManagerFactory.getSharedContext().getDataManager().getCurrentUserId());

        publish(myTopic, msgMessage, sentMessage);
    }

    /**
     * Fills the group fields, then publishes on "group/<groupId>" with a SentMessage carrying the
     * same groupId, messageGuid and messageId. The SentMessage's sender id is the current user
     * even when senderId differs.
     */
    private static void publishGroupMessage(AbstractGroupMessage msg, String message, String groupId,
                                            String groupName, String senderId, String senderName) {
        populateMessage(msg, groupId, message, senderId, senderName);

        String myTopic = getTopicString(Topic.GROUP, groupId);

        SentMessage sentMessage = new SentMessage(groupId, msg.messageGuid, msg.messageId,
                ManagerFactory.getSharedContext().getDataManager().getCurrentUserId());


        publish(myTopic, msg, sentMessage);
    }

    /**
     * Builds an "Added ..." sentence from the users' names. The list must hold at least one user,
     * because the single-user branch reads index 0.
     */
    public static String getAddGroupMessage(List<User> userList, boolean includeSelfMessage) {
        StringBuilder msg = new StringBuilder();
        msg.append("Added");
        if (userList.size() > 1) {
            // Every name but the last is followed by a comma, then the trailing comma is deleted
            // and the last name is joined with " and ". For Ann, Bob and Cy the result is "Added
            // Ann, Bob and Cy". If the last name is empty, the " and " part is skipped, giving
            // "Added Ann, Bob".
            for (int i = 0; i < userList.size() - 1; i++) {
                msg.append(" ").append(userList.get(i).name).append(",");
            }
            msg.deleteCharAt(msg.length() - 1);
            if (!TextUtils.isEmpty(userList.get(userList.size() - 1).name)) {
                msg.append(" and ").append(userList.get(userList.size() - 1).name);
            }

        } else {
            msg.append(" ").append(userList.get(0).name);
        }
        Log.d("gggg", "getAddGroupMessage(List<User> users) result:" + msg.toString());
        return msg.toString();

    }

    private static String getGroupMessageFromUserList(String intro, List<User> userList) {
        for (User user : userList) {
            Log.d("kkkz", "user:" + user.name);
        }
        // An empty list leaves the result as the empty string.
        String ret = "";
        if (userList == null || userList.size() == 0) {
        } else {
            StringBuilder msg = new StringBuilder();
            msg.append(intro);
            if (userList.size() > 2) {
                for (int i = 0; i < userList.size() - 2; i++) {
                    // split(" ")[0] keeps only the first word of each name, so "Ann Lee"
                    // contributes "Ann".
                    msg.append(" ").append(userList.get(i).name.split(" ")[0]).append(",");
                }
                msg.deleteCharAt(msg.length() - 1);
                if (!TextUtils.isEmpty(userList.get(userList.size() - 2).name)) {
                    msg.append(" and ").append(userList.get(userList.size() - 2).name.split(" ")[0]);
                }

            } else {
                msg.append(" ").append(userList.get(0).name.split(" ")[0]);
            }
            ret = msg.toString();
        }
        return ret;
    }

    public static void sendUnheartedMessage(String myTopic, String groupId, String messageGuid, String hcId) {
        UnheartedMessage userMessage = new UnheartedMessage(groupId, messageGuid, String.valueOf(TimeUtil.getCurrentGMTTime()),
                ManagerFactory.getSharedContext().getDataManager().getCurrentUserId());

        // A null, empty or "0" hcId leaves dcid unset on the message.
        if (!TextUtils.isEmpty(hcId) && !hcId.equals("0")) {
            userMessage.dcid = hcId;
        }

        publish(myTopic, userMessage, null);
    }

    private static void populateMessage(AbstractGroupMessage msg, String groupId, String message,
                                        String senderUserId, String senderName) {

        // One clock read feeds both fields: timestamp is now/1000.0 and messageId is now as text,
        // so now = 1500 gives 1.5 and "1500". Two messages built in the same clock tick share a
        // messageId, while messageGuid stays distinct for each message.
        long now = TimeUtil.getCurrentGMTTime();


        msg.groupId = groupId;
        msg.message = message;
        msg.senderUserId = senderUserId;
        msg.senderName = senderName;
        msg.timestamp = now / 1000.0;
        msg.messageId = String.valueOf(now);
        msg.messageGuid = UUID.randomUUID().toString();
    }

    /**
     * Fills the sender from the current user and sets a fresh messageGuid. profileUrl receives the
     * current time as text, so callers that need a real profile URL must set it afterwards, as
     * sendEventComment does.
     */
    public static void populateMessage(AbstractBasicMessage msg, String message) {
        long now = TimeUtil.getCurrentGMTTime();

        msg.message = message;
        msg.senderUserId = ManagerFactory.getSharedContext().getDataManager().getCurrentUserId();
        msg.senderName = ManagerFactory.getSharedContext().getDataManager().getCurrentUserName();
        msg.profileUrl = String.valueOf(now);
        msg.messageGuid = UUID.randomUUID().toString();
    }

    /**
     * This is the shared send path; it passes 1 and the optional SentMessage to the hydra manager.
     * MQTTActionListener, when given a SentMessage, posts it to the event bus after a successful
     * publish.
     */
    public static void publish(String topic, AbstractMessage msg, SentMessage sentMessage) {
        ManagerFactory.getSharedContext().getHydraManager().publish(topic, msg, 1, sentMessage);
    }

    // unspecified type (0) and types above 6
    public static boolean shouldCheckForDuplicates(int type) {
        // Types 1 to 6 and any negative type return false. Type 0 and everything from 7 up,
        // including unknown types, return true.
        return type == 0 ||
                type > 6;
    }

    /**
     * Resolves an incoming numeric type to its model class. -1 maps to ControlMessage and 21 to
     * DeepLinkMessage. Types 0 to 31 map to the array entry, so 7 gives ImageMessage and 20 gives
     * Object. Anything below -1 or at 32 and above maps to ChatMessage, so -5 and 40 both give
     * ChatMessage.
     */
    public static Class getMessageClassByType(int type) {
        if (type == 21) {
            return DeepLinkMessage.class;
        } else if ((type >= messageClassByTypeArray.length) || (type < -1)) {
            return ChatMessage.class;//default
        } else if (type == -1) {
            return ControlMessage.class;
        } else {
            return messageClassByTypeArray[type];
        }
    }

    public static String getRelayId(String topic) {
        // Any topic that does not start with "group/", including null, gives null.
        String relayId = null;
        if (topic != null && topic.startsWith("group/")) {
            // The relay id is the text between "group/" and the last slash, so "group/abc/123"
            // gives "abc" and "group/a/b/c" gives "a/b". The topic needs a slash after the prefix;
            // otherwise substring gets an end index below its start.
            relayId = topic.substring(6, topic.lastIndexOf('/'));
        }
        return relayId;
    }

    /**
     * Connection states stored by the hydra manager. MQTTActionListener and MQTTIntentService set
     * CONNECTED, DISCONNECTED and ERROR, and the service reconnects only from ERROR.
     */
    public static enum Status {
        INIT,
        CONNECTING,
        CONNECTED,
        ERROR,
        DISCONNECTED
    }

    public static enum Topic {
        CHAT, GROUP, SCHOOL
    }

}
