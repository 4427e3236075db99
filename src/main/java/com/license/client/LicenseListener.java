package com.license.client;

public interface LicenseListener {
}
