package com.license.client;

public class ReconnectTask {
}
