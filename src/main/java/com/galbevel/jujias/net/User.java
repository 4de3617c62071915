/*
 * Response model that adds a mobile number to the base envelope.
 */
package com.galbevel.jujias.net;

public class User extends BaseCallModel {


    public String mobile;

}
