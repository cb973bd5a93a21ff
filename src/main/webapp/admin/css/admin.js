// infoWin(url, value): the info and check-out links of the lists open their page in a new window; a url
// ending in a parameter name ("...&id=") gets the value filled in, URL-encoded, another opens as it is.
function infoWin(url, value) {
	window.open(/=$/.test(url) ? url + encodeURIComponent(value) : url, '_blank');
}
