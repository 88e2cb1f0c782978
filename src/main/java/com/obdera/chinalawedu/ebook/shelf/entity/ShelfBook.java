/*
 * Plain Serializable bean for one book, filled either from the server's book list by
 * OrderBookRequest.parseBooks or from the shelf database by ShelfBookChecker.query. The two paths
 * fill different subsets: the database path adds ebookInfo but not author, content, readable or
 * productName, and the server path sets no ebookInfo. Two books count as the same when their
 * productId matches, which governs how they behave in sets, in map keys and in
 * List.contains/indexOf. A book with no productId matches only itself.
 */
package com.obdera.chinalawedu.ebook.shelf.entity;

import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;

import java.io.Serializable;

/**
 * 书架上的书（也是书城接口返回的书）
 */
public class ShelfBook implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Key used across the shelf database rows, the download queue, BookshelfAdapter's percent map
	 * and EbookInfo's own book id.
	 */
	private String bookId;
	private String bookName;
	private String coverUrl;
	private String price;
	private String originalPrice;
	private String classId;
	private String smallClassId;
	/**
	 * Filled from the server reply; saveBooks does not store it, so books read from the database
	 * have it null.
	 */
	private String readable;
	private String praiseRate;
	private String commentCount;
	private String forbidden;
	private int buyState;
	/**
	 * Identity of the book for equals and hashCode.
	 */
	private String productId;
	/**
	 * The parser fills this with the book name.
	 */
	private String productName;
	/**
	 * Stored as ebook_id; getEbookIds lists it for bought books when it is non-empty.
	 */
	private String ebookId;
	private String packageType;
	private String bookType;
	/**
	 * 1 means bought; the purchase queries match is_buy = 1.
	 */
	private int isBuy;
	/**
	 * Download info; query sets it only when the row has an ebook_url, and otherwise it stays null
	 * and the shelf row shows no state.
	 */
	private EbookInfo ebookInfo;
	private String publisher;
	private String picPath;
	/**
	 * Taken from the server reply only; not saved to the shelf database.
	 */
	private String author;
	private String introAuthor;
	private String publishHouse;
	private String publishDate;
	private String page;
	/**
	 * Taken from the server reply only; not saved to the shelf database.
	 */
	private String content;
	private String initPrice;
	private String recommend;
	private String isbn;
	private int canUseCard;
	private int oos;
	private int flag;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getSmallClassId() {
		return smallClassId;
	}

	public void setSmallClassId(String smallClassId) {
		this.smallClassId = smallClassId;
	}

	public String getReadable() {
		return readable;
	}

	public void setReadable(String readable) {
		this.readable = readable;
	}

	public String getPraiseRate() {
		return praiseRate;
	}

	public void setPraiseRate(String praiseRate) {
		this.praiseRate = praiseRate;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getForbidden() {
		return forbidden;
	}

	public void setForbidden(String forbidden) {
		this.forbidden = forbidden;
	}

	public int getBuyState() {
		return buyState;
	}

	public void setBuyState(int buyState) {
		this.buyState = buyState;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * Accessor for ebookId, used under this name by the parser, the database mapping and
	 * saveBooks.
	 */
	public String getEBOOKID() {
		return ebookId;
	}

	public void setEBOOKID(String ebookId) {
		this.ebookId = ebookId;
	}

	public String getPackageType() {
		return packageType;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public int getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}

	/**
	 * May be null; callers such as BookshelfAdapter and DownloadTaskManager check it before use.
	 */
	public EbookInfo getEbookInfo() {
		return ebookInfo;
	}

	public void setEbookInfo(EbookInfo ebookInfo) {
		this.ebookInfo = ebookInfo;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIntroAuthor() {
		return introAuthor;
	}

	public void setIntroAuthor(String introAuthor) {
		this.introAuthor = introAuthor;
	}

	public String getPublishHouse() {
		return publishHouse;
	}

	public void setPublishHouse(String publishHouse) {
		this.publishHouse = publishHouse;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getInitPrice() {
		return initPrice;
	}

	public void setInitPrice(String initPrice) {
		this.initPrice = initPrice;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public int getCanUseCard() {
		return canUseCard;
	}

	public void setCanUseCard(int canUseCard) {
		this.canUseCard = canUseCard;
	}

	public int getOos() {
		return oos;
	}

	public void setOos(int oos) {
		this.oos = oos;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/** 同一商品（productId相同）即同一本书；没有productId时只等于自身 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// For example, two objects with productId "P1" are equal even if their bookIds differ; if
		// either productId is null, only the same instance is equal.
		return o instanceof ShelfBook && productId != null && productId.equals(((ShelfBook) o).productId);
	}

	@Override
	public int hashCode() {
		// Matches equals: the productId hash when present, otherwise the identity hash, so equal
		// books always share a hash.
		return productId == null ? System.identityHashCode(this) : productId.hashCode();
	}

	@Override
	public String toString() {
		// Shows bookId, productId and name, enough to tell shelf entries apart in logs.
		return "ShelfBook[bookId=" + bookId + ", productId=" + productId + ", name=" + bookName + "]";
	}
}
