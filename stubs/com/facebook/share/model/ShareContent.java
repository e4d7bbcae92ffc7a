// Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent (base of what can be shared).
package com.facebook.share.model;

public abstract class ShareContent {
}
