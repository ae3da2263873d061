/*
 * An empty class with no fields, methods or declared superclass.
 */
package com.ralrilio.jalrelor;

public class MainBaseFragment {

}
