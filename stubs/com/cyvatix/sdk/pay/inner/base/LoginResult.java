// Stand-in for the pay SDK (billing, outside SDK that cannot be had here): a login's result, which the project does not read.
package com.cyvatix.sdk.pay.inner.base;

public class LoginResult {
}
