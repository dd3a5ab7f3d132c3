function markAll(term) {
  var needle = (term || '').toLowerCase(), nodes = [], count = 0, n;
  if (!needle) return 0;
  var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT);
  while ((n = walker.nextNode())) nodes.push(n);
  nodes.forEach(function (node) {
    var i = node.data.toLowerCase().indexOf(needle);
    while (i >= 0) {
      var hit = node.splitText(i);
      node = hit.splitText(needle.length);
      var mark = document.createElement('mark');
      hit.parentNode.replaceChild(mark, hit);
      mark.appendChild(hit);
      count++;
      i = node.data.toLowerCase().indexOf(needle);
    }
  });
  return count;
}

function unmarkAll() {
  document.querySelectorAll('mark').forEach(function (m) {
    m.replaceWith(document.createTextNode(m.textContent));
  });
  document.body.normalize();
}
