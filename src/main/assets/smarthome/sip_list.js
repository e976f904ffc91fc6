/* List template script: updateModel applies the entities of an update to the list items with the same entityId and binds them again. */
function updateModel(update) {
    var entities = JSON.parse(update.model);
    var items = data.listPage.listItems;
    for (var i = 0; i < entities.length; i++) {
        for (var j = 0; j < items.length; j++) {
            var payload = items[j].listItemPayload;
            if (payload.entityId === entities[i].entityId) {
                for (var key in entities[i]) {
                    payload[key] = entities[i][key];
                }
                payload.sipInvocationTimestamp = update.sipInvocationTimestamp;
            }
        }
    }
    bind(data);
}
