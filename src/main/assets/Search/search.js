function search(term) {
  unmarkAll();
  var count = markAll(term);
  var first = document.querySelector('mark');
  if (first) first.scrollIntoView();
  return count;
}
