// Stand-in for the device timeout service's policy parcelable (outside code).
package com.amazon.knight.ecs;

parcelable TimeoutPolicy;
