package com.license.client;

public abstract class HostId {
}
