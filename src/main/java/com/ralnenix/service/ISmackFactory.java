/*
 * Declares the operations a chat backend offers over roster groups, friends, friend requests, chat
 * rooms with their members and admins, and direct messages. XMPPService creates a SmackFactoryImpl
 * as its instance of this type. Its IFriendService binder forwards each matching call to that
 * instance and returns the result unchanged. Callers end an instance with onDestory and then drop
 * the reference; XMPPService never uses an instance again after that call.
 */
package com.ralnenix.service;

import com.ralnenix.data.Friend;
import com.ralnenix.data.FriendGroups;
import com.ralnenix.data.Room;
import com.ralnenix.data.RoomUser;

import java.util.List;

public interface ISmackFactory {
    public abstract List<String> getGroups();
    
    public abstract List<FriendGroups> getFriendGroups();
    
    /**
     * XMPPService asks this on every getServerConnectioned call, while the isConnect result below
     * is read once per connect attempt and cached.
     */
    public abstract boolean isAuthenticated();
    
    /**
     * XMPPService calls this once on its background connect thread for each connect attempt; an
     * exception thrown here is caught there and recorded as false.
     */
    public abstract boolean isConnect();
    
    /**
     * Ends this instance. XMPPService calls it in onUnbind, and in connect before building a
     * replacement, and sets its reference to null right after in both places.
     */
    public abstract void onDestory();
    
    public abstract boolean addGroup(String groupName);
    
    /**
     * XMPPService's addFriend passes its second argument, named name, into groupName here.
     */
    public abstract boolean addFriend(String user, String groupName);
    
    public abstract boolean removeGroupFriend(String user, String groupName);
    
    public abstract void moveFriendToGroup(String user, String newGroup);
    
    public abstract boolean addFriendToGroup(String user, String alias, String group);
    
    /**
     * 删除好友
     * @param user
     */
    public abstract void removeFriend(String user);
    
    public abstract void renameGroup(String oldName, String newName);
    
    /**
     * 修改客户昵称
     * @param user
     * @param newName
     */
    public abstract void renameFriend(String user, String newName);
    
    public abstract List<Friend> getFriendsByGroup(String groupName);
    
    public abstract List<Friend> getAllEntries();
    
    public abstract boolean removeGroup(String groupName);
 
    public abstract List<String> getUsrGroups(String user);
    
    public abstract boolean addFriendSendAuth(String sendTo,String alias,String group, String verifyMsg);
    
    
    /**
     * 创建聊天、讨论组
     * @param roomName
     * @return
     */
    public abstract String addRoom(String roomName,String subject,String comment);
    
    /**
     * 加入聊天、讨论组
     * @param room
     * @return
     */
    public abstract boolean joinRoom(String myName,String room,String verifyMsg);
    
    /**
     * 添加管理员
     * @param userName
     */
    public abstract void addRoomManager(String userName,List<Friend> friends) ;
    
    /**
     * 修改室名
     * @param userName     //讨论组ID
     * @param newRoom   //讨论组新名称
     */
     public abstract void renameRoom(String userName,String newRoom);
     
     /**
      * 转让讨论组
      * @param userName
      * @param newUser
      */
     public abstract void transferRoom(String userName,String newUser) ;
     
     public abstract  boolean addFriendSendAgree(String sendto,String alias,String group);
     public abstract  boolean addFriendSendRefuse(String sendto,String refuseMsg);
     
     public abstract List<Room> getRooms() ;
     
     public abstract boolean roomVerifySendAgree(String sendfrom,String verifyFrom,String roomid);
     
     public abstract boolean roomVerifySendRefuse(String sendfrom,String verifyFrom,String roomid);
     
     /**
      * XMPPService fills sendfrom with its own caller's verifyFrom argument; inviteSendRefuse
      * below is mapped the same way.
      */
     public abstract boolean inviteSendAgree(String roomid,String sendfrom,String inviteFrom);
     
     public abstract boolean inviteSendRefuse(String roomid,String sendfrom,String inviteFrom,String refuseMsg);
     
     public abstract boolean dragFriend2Black(String user) ;
     
     /**
      * groupB is an array, so one call can name several target groups; the binder hands the
      * caller's array through unchanged.
      */
     public abstract boolean moveFromGroupA2GroupB(String friendName,String groupA,String[] groupB);
     
     public abstract boolean deleteFriend(String jid) ;
     
     public abstract List<String> obtainGroups(String jid) ;
     
     public abstract List<String> obtainOtherGroups(String jid) ;
     
     public abstract boolean addFriend2Group(String jid,String[] groups) ;
     
     public abstract boolean sendMessage(String userId,String msg);
     
    public abstract boolean inviteSendAuth(String sendfrom,String sendto,String roomName,String reason);
    
    public abstract List<RoomUser> getRoomUserList(String sendfrom,String room);
    
    //登陆讨论组
    public abstract boolean loginRoom(String nickname,String groupName);
    
    public abstract boolean destroyRoom(String sendfrom,String owner);
    
    public abstract boolean deleteRoomMember(String sendfrom,String deleteJid,String[] room);
    
    public abstract boolean setAdmin(String sendfrom,String roomId,List<RoomUser> list) ;
    
    public abstract boolean cancelAdmin(String roomId,String sendfrom,String userId) ;
    
    public abstract boolean configRoom(String roomId,String roomName,String roomDesc,String sendfrom) ;
    
    public abstract boolean quitRoom(String roomid,String sendfrom) ;
    
    /**
     * The result reaches the caller of XMPPService's transferGroup without change.
     */
    public abstract boolean transferGroup(String groupId,String sendfrom,String to) ;
    
}
