// Declares the framework parcelable for aidl (the SDK declares it the same way).
package android.os;

parcelable ParcelUuid;
