package com.umeng.update;

/**
 * Stand-in for Umeng's update SDK (not served): an offered update. The stand-in never offers one.
 */
public class UpdateResponse {
}
