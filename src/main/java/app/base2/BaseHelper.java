/*
 * Makes HelperBase available in the app.base2 package as a subclass that adds no members.
 */
package app.base2;

import app.helper.HelperBase;

public class BaseHelper extends HelperBase {
}
