/*
 * Carries one footprint as fields filled by setters with no checks or conversion; the ints start
 * at 0 and the strings at null. uid, trailid, artistid and albumid can be set but have no getters,
 * so they cannot be read back from outside. trailtype and type are kept as bare ints whose meaning
 * nothing here defines.
 */
package com.ralnenix.data;

/**
 * A footprint of a user: what they did (trailtype, type), where (addr) and with which song.
 */
public class Footprint {
	private String uid;
	private String userName;
	private String content;
	private String createDate;
	private String imageUrl;
	private int trailtype;
	private String trailid;
	/**
	 * Separate from trailtype; both are stored as given, with no check that they agree.
	 */
	private int type;
	/**
	 * extraid and extraname are independent strings, set one at a time.
	 */
	private String extraid;
	private String extraname;
	/**
	 * addrid and addrname are set apart, so nothing here keeps them matching.
	 */
	private String addrid;
	private String addrname;
	private String artist;
	private int artistid;
	private String album;
	private int albumid;
	/**
	 * smallsize, largesize and mvsize are plain ints, 0 until set; no unit is fixed here.
	 */
	private int smallsize;
	private int largesize;
	private int mvsize;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getTrailtype() {
		return trailtype;
	}

	public void setTrailtype(int trailtype) {
		this.trailtype = trailtype;
	}

	public void setTrailid(String trailid) {
		this.trailid = trailid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getExtraid() {
		return extraid;
	}

	public void setExtraid(String extraid) {
		this.extraid = extraid;
	}

	public String getExtraname() {
		return extraname;
	}

	public void setExtraname(String extraname) {
		this.extraname = extraname;
	}

	public String getAddrid() {
		return addrid;
	}

	public void setAddrid(String addrid) {
		this.addrid = addrid;
	}

	public String getAddrname() {
		return addrname;
	}

	public void setAddrname(String addrname) {
		this.addrname = addrname;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setArtistid(int artistid) {
		this.artistid = artistid;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setAlbumid(int albumid) {
		this.albumid = albumid;
	}

	public int getSmallsize() {
		return smallsize;
	}

	public void setSmallsize(int smallsize) {
		this.smallsize = smallsize;
	}

	public int getLargesize() {
		return largesize;
	}

	public void setLargesize(int largesize) {
		this.largesize = largesize;
	}

	public int getMvsize() {
		return mvsize;
	}

	public void setMvsize(int mvsize) {
		this.mvsize = mvsize;
	}
}
