/*
 * The app's launch activity; it takes every behaviour from Lister unchanged.
 */
package com.valbetor.android.apps.thaisoccerfriend;

import com.valbetor.android.lib.webfeeder.activity.Lister;

public class ThaiSoccerFriend extends Lister {
	 
}
