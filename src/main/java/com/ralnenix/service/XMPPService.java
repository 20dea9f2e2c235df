/*
 * An Android service that owns one ISmackFactory backend and exposes it to bound clients through a
 * single IFriendService.Stub binder. onCreate builds the binder once. Each onStart runs connect,
 * which replaces the backend with a new SmackFactoryImpl unless an attempt is still running, and
 * asks it isConnect on a background thread, caching the answer in isConnceted. Most binder methods
 * pass their arguments to whatever smackFactory holds at call time. onUnbind disposes that backend
 * and nulls it, so a later start must build a new one. smackFactory, isConnceted and connectThread
 * are shared between the main thread, binder calls and the connect thread.
 */
package com.ralnenix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralnenix.data.Friend;
import com.ralnenix.data.Room;
import com.ralnenix.data.RoomUser;

import java.util.List;

public class XMPPService extends Service {
    
    /**
     * Handed to every client in onBind and created once in onCreate. Its methods look up
     * smackFactory on each call rather than keeping one instance.
     */
    private IFriendService.Stub friendService ;
    /**
     * Non-null while a connect attempt runs. connect starts a new attempt only when this is null,
     * and the thread clears it when it finishes.
     */
    private Thread connectThread;
    
    /**
     * Result of the last isConnect call made on the connect thread. It is false until such a call
     * returns true, is reported by the binder's isConnect, and is reset in onUnbind.
     */
    private boolean isConnceted = false ;
    /**
     * The backend the binder forwards to. connect replaces it and onUnbind sets it to null, so it
     * is null from an unbind until the next start.
     */
    private ISmackFactory smackFactory;
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same binder for every bind, so all clients share one backend and one
        // connection flag.
        return friendService;
    }
    
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Disposes the backend and drops the reference so the next connect builds a fresh one. The
        // flag is cleared because the connection it described is gone.
        if(smackFactory != null){
            smackFactory.onDestory() ;
            smackFactory = null ;
        }
        isConnceted = false ;
        return super.onUnbind(intent);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Building the binder here, before any bind, means onBind hands clients a real binder even
        // before onStart has created a backend.
        createFriendService() ;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Every start request triggers a connect attempt; connect ignores a request that arrives
        // while an earlier attempt is still running.
        this.connect();
    }
    
    
    /**
     * Example: the first onStart finds connectThread null, builds a SmackFactoryImpl and starts
     * the thread. A second onStart before isConnect returns sees connectThread set and does
     * nothing. Once the thread has finished, a third onStart disposes that backend and builds
     * another.
     */
    private void connect(){
        if(this.connectThread == null){
            if(this.smackFactory != null){
                // The old backend is disposed before it is replaced, so this method leaves at most
                // one alive.
                this.smackFactory.onDestory();
                this.smackFactory = null ;
            }
            // The backend is created on the calling thread, which is the main thread when reached
            // from onStart; only the isConnect call runs in the background.
            this.smackFactory = new SmackFactoryImpl(this) ;
             this.connectThread = new Thread() {
                 @Override
                public void run() {
                     try{
                         // Reads smackFactory when run executes, so it uses whatever instance the
                         // field holds at that moment. Running on this thread keeps the caller's
                         // thread free while isConnect executes.
                         isConnceted = smackFactory.isConnect() ;
                     }catch(Exception ex) {
                         isConnceted = false ;
                         ex.printStackTrace() ;
                     }finally{
                         // Cleared even when isConnect throws, so a later onStart can try again.
                         // On failure isConnceted is reset to false.
                         connectThread = null ;
                     }
                }
            } ;
            this.connectThread.start() ;
        }
    }
    
    private void createFriendService(){
        // Every method except getConnectionStateString, getServerConnectioned, isConnect and
        // requestAuthorizationForFriend passes its arguments to smackFactory and returns the
        // result. Each such call needs a backend, which exists from the first onStart until
        // onUnbind.
        this.friendService = new IFriendService.Stub(){
            
            public void renameGroup(String oldName, String newName) throws RemoteException {
                smackFactory.renameGroup(oldName, newName);
            }
            
            public void removeFriend(String user) throws RemoteException {
                smackFactory.removeFriend(user);
            }
            
            public void moveFriendToGroup(String user, String newGroup) throws RemoteException {
                smackFactory.moveFriendToGroup(user, newGroup);
            }
            
            
            public List<Friend> getAllEntries() throws RemoteException {
                return smackFactory.getAllEntries();
            }
            
            public String getConnectionStateString() throws RemoteException {
                // Always returns null, because this service keeps no connection state text.
                return null;
            }
            
            public boolean getServerConnectioned() throws RemoteException {
                // Copies the field to a local first, so an onUnbind that nulls it between the
                // check and the call does not affect this call. With no backend the answer is
                // false.
                ISmackFactory factory = smackFactory ;
                return factory != null ? factory.isAuthenticated() :  false ;
            }
            
            public boolean isConnect() throws RemoteException {
                // Returns the flag cached by the connect thread instead of asking the backend, so
                // it stays false until the first attempt finishes with true.
                return isConnceted;
            }
            
            
            public boolean isAuthenticated() throws RemoteException {
                // Asks the backend directly, unlike getServerConnectioned, which first checks for
                // a missing backend.
                return smackFactory.isAuthenticated();
            }
            
            public List<String> getGroups() throws RemoteException {
                return smackFactory.getGroups();
            }
            
            public List<Friend> getFriendsByGroup(String groupName) throws RemoteException {
                return smackFactory.getFriendsByGroup(groupName);
            }

            
            public boolean addGroup(String group) throws RemoteException {
                return smackFactory.addGroup(group);
            }
            
            public boolean addFriend(String user, String name) throws RemoteException {
                // The second argument goes into the backend's groupName parameter.
                return smackFactory.addFriend(user, name);
            }

            
            public boolean removeGroupFriend(String user, String group) throws RemoteException {
                return smackFactory.removeGroupFriend(user, group);
            }
            
            public boolean removeGroup(String group) throws RemoteException {
                return smackFactory.removeGroup(group);
            }
            
            public boolean addFriendToGroup(String user, String alias, String group) throws RemoteException {
                return smackFactory.addFriendToGroup(user, alias, group);
            }
            
            
            public List<String> getUsrGroups(String user) throws RemoteException {
                return smackFactory.getUsrGroups(user);
            }

            
            public void renameFriend(String user, String newName) throws RemoteException {
                smackFactory.renameFriend(user, newName);
            }

            
            public void requestAuthorizationForFriend(String user) throws RemoteException {
            }

            
            public boolean addFriendSendAuth(final String sendTo, final String alias,
                    final String group,final String verifyMsg) throws RemoteException {
                return smackFactory.addFriendSendAuth(sendTo, alias, group,verifyMsg) ;
            }
            
            //讨论组
            public String addRoom(String userName, String subject, String comment) {
                // userName fills the backend's roomName parameter; the returned string is whatever
                // the backend returns for the new room.
                return smackFactory.addRoom(userName, subject, comment) ;
            }

            
            public boolean joinRoom(String myName, String room,String verifyMsg) {
                return smackFactory.joinRoom(myName, room,verifyMsg) ;
            }
            
            
            public void addRoomManager(String userName, List<Friend> friends) {
                smackFactory.addRoomManager(userName, friends);
            }
            
            
            public void renameRoom(String userName, String newRoom) {
                smackFactory.renameRoom(userName, newRoom);
            }

            
            public void transferRoom(String userName, String newUser) {
                smackFactory.transferRoom(userName, newUser);
            }

            
            public boolean addFriendSendAgree(String sendto, String alias, String group) throws RemoteException {
                return smackFactory.addFriendSendAgree(sendto, alias, group);
            }

            
            public boolean addFriendSendRefuse(String sendto, String refuseMsg) throws RemoteException {
                return smackFactory.addFriendSendRefuse(sendto, refuseMsg);
            }

            
            public List<Room> getRooms() throws RemoteException {
                return smackFactory.getRooms();
            }

            
            public boolean roomVerifySendAgree(String sendfrom, String verifyFrom, String roomid) throws RemoteException {
                return smackFactory.roomVerifySendAgree(sendfrom, verifyFrom, roomid);
            }

            
            public boolean roomVerifySendRefuse(String sendfrom, String verifyFrom, String roomid) throws RemoteException {
                return smackFactory.roomVerifySendRefuse(sendfrom, verifyFrom, roomid);
            }

            
            public boolean inviteSendAgree(String roomid, String verifyFrom, String inviteFrom) throws RemoteException {
                // verifyFrom is passed in the backend's sendfrom position, next to roomid and
                // inviteFrom in their own places.
                return smackFactory.inviteSendAgree(roomid, verifyFrom, inviteFrom);
            }

            
            public boolean inviteSendRefuse(String roomid, String verifyFrom, String inviteFrom, String refuseMsg) throws RemoteException {
                // Same mapping as inviteSendAgree, with refuseMsg added last.
                return smackFactory.inviteSendRefuse(roomid, verifyFrom, inviteFrom, refuseMsg);
            }

            
            public boolean dragFriend2Black(String user) {
                return smackFactory.dragFriend2Black(user);
            }

            
            public boolean moveFromGroupA2GroupB(String friendName, String groupA, String[] groupB)
                    throws RemoteException {
                // groupB is passed through as the same array, so several target groups reach the
                // backend in one call.
                return smackFactory.moveFromGroupA2GroupB(friendName, groupA, groupB);
            }

            
            public boolean deleteFriend(String jid) throws RemoteException {
                return smackFactory.deleteFriend(jid);
            }

            
            public List<String> obtainGroups(String jid) {
                return smackFactory.obtainGroups(jid) ;
            }

            
            public List<String> obtainOtherGroups(String jid) throws RemoteException {
                return smackFactory.obtainOtherGroups(jid);
            }

            
            public boolean addFriend2Group(String jid, String[] groups) throws RemoteException {
                // The groups array goes to the backend unchanged, letting one call add the friend
                // to several groups.
                return smackFactory.addFriend2Group(jid, groups) ;
            }

            
            public boolean sendMessage(String userId, String msg) throws RemoteException {
                return smackFactory.sendMessage(userId, msg);
            }

            
            public boolean inviteSendAuth(String sendfrom, String sendto, String roomName, String reason)
                    throws RemoteException {
                return smackFactory.inviteSendAuth(sendfrom, sendto, roomName, reason);
            }

            
            public List<RoomUser> getRoomUserList(String sendfrom, String room) throws RemoteException {
                return smackFactory.getRoomUserList(sendfrom, room);
            }

            
            public boolean loginRoom(String nickname, String groupName) throws RemoteException {
                return smackFactory.loginRoom(nickname, groupName);
            }

            
            public boolean destroyRoom(String sendfrom, String owner) throws RemoteException {
                return smackFactory.destroyRoom(sendfrom, owner);
            }

            
            public boolean deleteRoomMember(String sendfrom, String deleteJid, String[] room) throws RemoteException {
                return smackFactory.deleteRoomMember(sendfrom, deleteJid, room);
            }

            
            public boolean setAdmin(String sendfrom, String roomId, List<RoomUser> list) throws RemoteException {
                // The list of room users reaches the backend as received from the binder call.
                return smackFactory.setAdmin(sendfrom, roomId, list);
            }

            
            public boolean cancelAdmin(String roomId, String sendfrom, String userId) throws RemoteException {
                return smackFactory.cancelAdmin(roomId, sendfrom, userId);
            }

            
            public boolean configRoom(String roomId, String roomName, String roomDesc, String sendfrom)
                    throws RemoteException {
                return smackFactory.configRoom(roomId, roomName, roomDesc, sendfrom);
            }

            
            public boolean quitRoom(String roomid, String sendfrom) throws RemoteException {
                return smackFactory.quitRoom(roomid, sendfrom);
            }

            
            public boolean transferGroup(String groupId, String sendfrom, String to) throws RemoteException {
                // Last forwarding method; like the others it returns the backend's boolean to the
                // client unchanged.
                return smackFactory.transferGroup(groupId, sendfrom, to);
            }
            
            
        } ;
    }
    

}
