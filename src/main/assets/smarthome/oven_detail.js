/* Detail template script: updateTelemetry copies the values of an update into the shown data and binds it again. */
function updateTelemetry(update) {
    var values = JSON.parse(update);
    for (var key in values) {
        data[key] = values[key];
    }
    bind(data);
}
