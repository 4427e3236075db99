package com.license.client;

public interface ClientInfo {
}
