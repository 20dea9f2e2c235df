package com.ralnenix.data;

/**
 * A reply to a comment: the fields of a comment (a reply has no reply count of its own).
 */
public class ReplyItem extends CommentsItem {
}
