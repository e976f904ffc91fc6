// Stand-in for the device timeout service (ECService) interface (outside code).
package com.amazon.knight.ecs;

import com.amazon.knight.ecs.TimeoutPolicy;

interface IECService {
    void setTimeout(in TimeoutPolicy policy);
    void clearTimeout();
}
