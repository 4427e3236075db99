package com.license.client;

public abstract class Component {
}
