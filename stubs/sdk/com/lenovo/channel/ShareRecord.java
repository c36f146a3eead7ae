package com.lenovo.channel;

import com.lenovo.content.base.ContentType;

/**
 * Stand-in for the Lenovo share SDK's share record (not served): one item (content type + the id the app gave)
 * or one collection (a folder path).
 */
public abstract class ShareRecord {
	public enum RecordType { ITEM, COLLECTION }

	final ContentType contentType;
	final String id;

	ShareRecord(ContentType contentType, String id) {
		this.contentType = contentType;
		this.id = id;
	}

	public abstract RecordType getRecordType();

	public ItemShareRecord getItem() {
		return (ItemShareRecord) this;
	}

	public CollectionShareRecord getCollection() {
		return (CollectionShareRecord) this;
	}

	public static class ItemShareRecord extends ShareRecord {
		public ItemShareRecord(ContentType contentType, String id) {
			super(contentType, id);
		}

		public RecordType getRecordType() {
			return RecordType.ITEM;
		}

		public String getId() {
			return id;
		}

		public ContentType getContentType() {
			return contentType;
		}
	}

	public static class CollectionShareRecord extends ShareRecord {
		public CollectionShareRecord(ContentType contentType, String path) {
			super(contentType, path);
		}

		public RecordType getRecordType() {
			return RecordType.COLLECTION;
		}

		public String getPath() {
			return id;
		}
	}
}
