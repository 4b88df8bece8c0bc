// Stand-in for Getui push SDK (com.igexin.sdk.message): a command result; the stand-in never delivers one.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
