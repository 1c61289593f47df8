/*
 * Marks ints holding icon view ids; its constants are the three icon views.
 */
package mbar.platformx.ui.dialog;

import common.base.AppIds;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ResId {
    int FIRST = AppIds.firstIcon, SECOND = AppIds.secondIcon, THIRD = AppIds.thirdIcon;
}
