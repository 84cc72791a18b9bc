/*
 * A plain holder for one chat message: the two user names, the text, a location flag and a
 * timestamp kept as a string. Values are set only in the constructor, and there are no setters, so
 * an instance does not change after it is built.
 */
package com.ixvezo.providers;

public class MessageProvider {
	private String profileUserName;
	private String selectedUserName;
	private String chatMessageText;
	/**
	 * Stored and returned as given. Nothing in this class reads or derives it.
	 */
	private boolean chatMessageLocation;
	private String chatMessageTimestamp;
   
	public MessageProvider(String profileUserName, String selectedUserName, String chatMessageText, boolean chatMessageLocation, String chatMessageTimestamp) { 
		this.profileUserName=profileUserName;
		this.selectedUserName=selectedUserName; 
		this.chatMessageText=chatMessageText; 
		this.chatMessageLocation=chatMessageLocation;  
		this.chatMessageTimestamp=chatMessageTimestamp; 
   } 
	
	public String getChatMessageText() {
		return chatMessageText;
   }
    
	public boolean isChatMessageLocation() {
		return chatMessageLocation;
   }
    
	public String getChatMessageTimestamp() {
		return chatMessageTimestamp;
   }
    
	public String getSelectedUserName() {
		return selectedUserName;
   }
    
	public String getProfileUserName() {
		return profileUserName;
   }
}
