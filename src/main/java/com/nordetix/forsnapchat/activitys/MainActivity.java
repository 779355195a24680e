package com.nordetix.forsnapchat.activitys;

/**
 * 没有登录时的首页，与第一次登陆的页面相同
 */
public class MainActivity extends FirstLoginActivity {
}
