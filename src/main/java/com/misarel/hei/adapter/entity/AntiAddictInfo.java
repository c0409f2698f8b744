package com.misarel.hei.adapter.entity;

/**
 * A channel's anti-addiction notice, passed on to the game as it came.
 */
public class AntiAddictInfo {
}
