/* Detail template script: updateScreen copies the values of an update into the shown data and binds it again. */
function updateScreen(update) {
    var values = update;
    for (var key in values) {
        data[key] = values[key];
    }
    bind(data);
}
