// Stand-in for the device speech service's device context end (outside code).
package amazon.speech.simclient.context;

interface ISimClientContextServer {
    List<String> getDeviceContext();
}
