// Stand-in for the Facebook SDK's Graph response (see Request): it carries nothing here.
package com.facebook;

public class Response {
}
